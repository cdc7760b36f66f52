/*
 * Assigns each supported country or region a fixed integer code, numbered consecutively from 0
 * with no gaps or repeats. The class holds only static constants, so callers use the codes
 * directly without creating an instance. COUNTRY_NUM gives the number of codes.
 */
package com.mstar.android.tv;

public class TvCountry
{
    /**
     * Codes begin at zero and rise by one per entry, so each can serve as an index into an array
     * of length COUNTRY_NUM, for example a per-country name or settings table.
     */
    public static final int AUSTRALIA = 0;
    public static final int AUSTRIA = 1;
    public static final int BELGIUM = 2;
    public static final int BULGARIA = 3;
    public static final int CROATIA = 4;
    public static final int CZECH = 5;
    public static final int DENMARK = 6;
    public static final int FINLAND = 7;
    public static final int FRANCE = 8;
    public static final int GERMANY = 9;
    public static final int GREECE = 10;
    public static final int HUNGARY = 11;
    public static final int ITALY = 12;
    public static final int LUXEMBOURG = 13;
    public static final int NETHERLANDS = 14;
    public static final int NORWAY = 15;
    public static final int POLAND = 16;
    public static final int PORTUGAL = 17;
    public static final int RUMANIA = 18;
    public static final int RUSSIA = 19;
    public static final int SERBIA = 20;
    public static final int SLOVENIA = 21;
    public static final int SPAIN = 22;
    public static final int SWEDEN = 23;
    public static final int SWITZERLAND = 24;
    public static final int UK = 25;
    public static final int NEWZEALAND = 26;
    public static final int ARAB = 27;
    public static final int ESTONIA = 28;
    public static final int HEBREW = 29;
    public static final int LATVIA = 30;
    public static final int SLOVAKIA = 31;
    public static final int TURKEY = 32;
    public static final int IRELAND = 33;
    public static final int JAPAN = 34;
    public static final int PHILIPPINES = 35;
    public static final int THAILAND = 36;
    public static final int MALDIVES = 37;
    public static final int URUGUAY = 38;
    public static final int PERU = 39;
    public static final int ARGENTINA = 40;
    public static final int CHILE = 41;
    public static final int VENEZUELA = 42;
	public static final int ECUADOR = 43;
    public static final int COSTARICA = 44;
    public static final int PARAGUAY = 45;
    public static final int BOLIVIA = 46;
	public static final int BELIZE = 47;
    public static final int NICARAGUA = 48;
	public static final int GUATEMALA = 49;
	public static final int CHINA = 50;
	public static final int TAIWAN = 51;
	public static final int BRAZIL = 52;
    public static final int CANADA = 53;
    public static final int MEXICO = 54;
    public static final int US = 55;
    public static final int SOUTHKOREA = 56;
    /**
     * OTHERS takes the last code, 57, which is COUNTRY_NUM - 1, so it is the highest valid index.
     */
    public static final int OTHERS = 57;

    /**
     * One past the highest code: 57 + 1 = 58. A loop running from 0 while below this visits every
     * code exactly once. A new code appended after OTHERS must raise this value, or loops and
     * arrays sized by it would miss that code.
     */
    public static final int COUNTRY_NUM = 58;
}
