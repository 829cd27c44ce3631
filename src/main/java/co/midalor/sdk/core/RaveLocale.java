package co.midalor.sdk.core;

/**
 * The player's locale as lower-case parts, as returned by MidaLor.getLocale().
 */
public interface RaveLocale {

    /**
     * @return the country code, for example "us", or "" when the locale has none
     */
    String getRegion();

    /**
     * @return the language code, for example "en"
     */
    String getLanguage();

    /**
     * @return language and region joined by "_", for example "en_us"
     */
    String getIdentifier();
}
