package kr.co.callalin.toy.api.result.model;

public class NXToyBanner {
    /**
     * This is the banner's serial, kept as a long.
     */
    public long sn;
    public String imgURL;
    public String buttonText;
    /** What the game opens when the banner is clicked. */
    public String landInfo;
}
