/*
 * Holds the state of one spawned game object as public fields, set up according to the GameView's
 * current phase. The one-argument constructor handles phases 0 and 1, with a fixed or a randomly
 * placed object. The positioned constructor handles phases 2 and 3 at a given point. For any other
 * phase only the shared defaults are set and type stays 0. Every random choice comes from
 * GameView.randomInt.
 */
package unnamed;

public final class SpawnParams
{

    public SpawnParams(GameView gv)
    {
        facingRight = true;
        delayTicks = 0;
        timerTicks = 0;
        striking = false;
        dying = false;
        stunned = false;
        pauseCount = 0;
        level = 1;
        falling = false;
        // Phase 0 gives a fixed type-0 object at (33, 132) with three lives, 8 health and 8 ammo.
        if(gv.phase == 0)
        {
            type = 0;
            posX = 33;
            posY = 132;
            frameCount = 3;
            health = 8;
            kind = 0;
            height = 21;
            width = 41;
            missileCount = 3;
            ammo = 8;
            money = 0;
            lives = 3;
            weapon = 0;
        } else
        if(gv.phase == 1)
        {
            type = 1;
            kind = 0;
            frameCount = 2;
            height = 18;
            width = 41;
            // At gv.level 1 the argument is 12: results up to 5 give variant 0, 6 to 10 give
            // variant 1, and only 11 or more give variant 2.
            variant = GameView.randomInt(11 + gv.level);
            if(variant <= 5)
                variant = 0;
            else
            if(variant <= 10)
                variant = 1;
            else
            {
                variant = 2;
                frameCount = 1;
                landed = false;
                falling = true;
            }
            if(variant == 2)
            {
                // Variant 2 starts at the top at a random x and falls towards a landingY of 122
                // plus a random offset.
                landingY = 76 + 24 + 22 + GameView.randomInt(22);
                posY = 0;
                posX = GameView.randomInt(132);
            } else
            {
                // Other variants enter in the same y band, either at the right edge at 132 or just
                // off the left edge at -height.
                if(GameView.randomInt(2) == 1)
                {
                    posY = 76 + 24 + 22 + GameView.randomInt(22);
                    posX = 132;
                } else
                {
                    posY = 76 + 24 + 22 + GameView.randomInt(22);
                    posX = -height;
                }
            }
            if(gv.level < 3)
                health = 1;
            else
                health = 2;
        }
    }

    /**
     * Positioned spawn for phases 2 and 3; the delay, timer and combat fields keep their zero
     * defaults.
     */
    public SpawnParams(GameView gv, int x, int y)
    {
        facingRight = true;
        pauseCount = 0;
        level = 1;
        falling = false;
        if(gv.phase == 2)
        {
            type = 2;
            height = 11;
            width = 11;
            posX = x;
            posY = y;
            roll = GameView.randomInt(33);
            age = 0;
            active = true;
            // Roll to pattern: up to 10 gives 3, 11 to 15 gives 4, 16 to 20 gives 0, 21 to 25
            // gives 1, 26 to 30 gives 2, and 31 to 32 gives 5; any other roll leaves pattern at 0.
            if(roll <= 10)
                pattern = 3;
            else
            if(roll <= 15)
                pattern = 4;
            else
            if(roll <= 20)
                pattern = 0;
            else
            if(roll <= 25)
                pattern = 1;
            else
            if(roll <= 30)
                pattern = 2;
            else
            if(roll <= 32)
                pattern = 5;
        } else
        if(gv.phase == 3)
        {
            type = 3;
            kind = GameView.randomInt(3);
            posX = x;
            posY = y;
            // A kind outside 0 to 2 leaves height and width at 0.
            switch(kind)
            {
            case 0:
                height = 45;
                width = 16;
                break;

            case 1:
                height = 25;
                width = 25;
                break;

            case 2:
                height = 80;
                width = 33;
                break;
            }
        }
    }

    public boolean facingRight;
    public int delayTicks;
    public int timerTicks;
    public int kind;
    public boolean striking;
    public int attackTicks;
    public boolean dying;
    public int dyingTicks;
    public boolean stunned;
    public int animFrame;
    public int animSpeed;
    public int posX;
    public int posY;
    public int landingY;
    public int type;
    public int height;
    public int width;
    public int frameCount;
    public int health;
    public int missileCount;
    public int ammo;
    public int money;
    public int lives;
    public int weapon;
    public int variant;
    public int randomMove;
    public int pauseCount;
    public int level;
    public boolean landed;
    public boolean falling;
    public boolean active;
    public int age;
    public int roll;
    public int pattern;
}
