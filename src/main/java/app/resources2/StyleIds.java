/*
 * One int constant; being a compile-time constant, it is inlined into the code that uses it.
 */
package app.resources2;

public final class StyleIds
{
    public static final int SIGN_IN_BUTTON_STYLE = 2131821630;
}
