// Stand-in for the UI library's MaterialDayNightToken: a material token for light and dark themes.
package miuix.theme.token;

public class MaterialDayNightToken {
    private final MaterialToken mDay;
    private final MaterialToken mNight;

    public MaterialDayNightToken(MaterialToken token) {
        this(token, token);
    }

    public MaterialDayNightToken(MaterialToken day, MaterialToken night) {
        mDay = day;
        mNight = night;
    }

    public MaterialToken getDay() {
        return mDay;
    }

    public MaterialToken getNight() {
        return mNight;
    }
}
