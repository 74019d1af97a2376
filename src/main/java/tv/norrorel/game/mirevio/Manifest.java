/*
 * Holds one custom permission name as a string constant for Java code to reference.
 */
package tv.norrorel.game.mirevio;

/** Permission names */
public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.crazygame.crazystar.permission.C2D_MESSAGE";
    }
}
