/*
 * Groups payment channel codes as int and string constants and sorts them into lookup sets filled
 * by the static block. stringChannels answers isKnownChannel, and three public int sets hold
 * separate subsets. lastChannel is a mutable static starting at CHANNEL_MINUS_1. The static fields
 * declared above the block are initialized before it runs, which the block relies on.
 */
package cn.m4399.operate;

import java.util.HashSet;

public final class PayChannelCodes {
    public static final int CHANNEL_MINUS_2 = -2;
    public static final int CHANNEL_MINUS_1 = -1;

    public static final int CHANNEL_0 = 0;
    public static final String CHANNEL_0_TEXT =  "0";
    /**
     * Same value as CHANNEL_0_TEXT, so either matches in isKnownChannel.
     */
    public static final String CHANNEL_0_ALT_TEXT =  "0";

    public static final String CHANNEL_39_TEXT =  "39";
    public static final int CHANNEL_39 = 39;

    public static final String CHANNEL_54_TEXT =  "54";
    public static final int CHANNEL_54 = 54;

    public static final int CHANNEL_160 = 160;
    public static final String CHANNEL_160_TEXT =  "160";

    public static final int CHANNEL_161 = 161;
    public static final String CHANNEL_161_TEXT =  "161";

    public static final int CHANNEL_162 = 162;
    public static final String CHANNEL_162_TEXT =  "162";

    public static final int CHANNEL_163 = 163;
    public static final String CHANNEL_163_TEXT =  "163";

    public static final int CHANNEL_76 = 76;
    public static final String CHANNEL_76_TEXT =  "76";

    public static final int CHANNEL_77 = 77;
    public static final String CHANNEL_77_TEXT =  "77";

    public static final int CHANNEL_79 = 79;
    public static final String CHANNEL_79_TEXT =  "79";

    public static final int CHANNEL_80 = 80;
    public static final String CHANNEL_80_TEXT =  "80";

    public static final int CHANNEL_116 = 116;
    public static final String CHANNEL_116_TEXT =  "116";

    public static final int CHANNEL_117 = 117;
    public static final String CHANNEL_117_TEXT =  "117";

    public static final int CHANNEL_118 = 118;
    public static final String CHANNEL_118_TEXT =  "118";

    public static final int CHANNEL_126 = 126;
    public static final String CHANNEL_126_TEXT =  "126";

    public static final int CHANNEL_136 = 136;
    public static final String CHANNEL_136_TEXT =  "136";

    public static final int CHANNEL_149 = 149;
    public static final String CHANNEL_149_TEXT =  "149";

    public static final int CHANNEL_222 = 222;
    public static final String CHANNEL_222_TEXT =  "222";

    /**
     * Holds only the codes added in the static block, so isKnownChannel returns false for "76",
     * "80", "67" and "68" even though int constants exist for them.
     */
    private static final HashSet<String> stringChannels = new HashSet<String>();

    /**
     * Public and mutable, so any caller can add or remove codes at run time.
     */
    public static HashSet<Integer> intChannelsA = new HashSet<Integer>();
    public static HashSet<Integer> intChannelsB = new HashSet<Integer>();
    /**
     * Holds the three codes of intChannelsB plus 160 and 222, so every member of B is also in C.
     */
    public static HashSet<Integer> intChannelsC = new HashSet<Integer>();

    /**
     * Same three codes as intChannelsB, as an array in ascending order.
     */
    public static int [] channelArray = {CHANNEL_161, CHANNEL_162, CHANNEL_163};

    public static final String MQQ_FORWARD_URL = "mqqapi://forward/url?src_type=web&style=default&=1&version=1&url_prefix=aHR0cHM6Ly9teXVuLnRlbnBheS5jb20vbXFxL3BheS9pbmRleC5zaHRtbD9zY2hlbWE9bTQzOTlzZGs6Ly9wb3JkZXI9MjAxNjA3MTIxOTQxMDczMzIzMzAwNyZhcHBfanVtcD0xJl93dj0xMDI3JnQ9MVYzZDY4OTZkZmQwN2M0YmMwNzA1ZDQ5OWVlYTU1ZDI=";

    /**
     * Exact string match: "039" or " 39" is not known, and a null argument returns false because
     * HashSet accepts null lookups.
     */
    public static boolean isKnownChannel(String channel) {
        return stringChannels.contains(channel);
    }

    static {
        stringChannels.add(CHANNEL_0_TEXT);
        stringChannels.add(CHANNEL_39_TEXT);
        stringChannels.add(CHANNEL_54_TEXT);
        stringChannels.add(CHANNEL_160_TEXT);
        stringChannels.add(CHANNEL_161_TEXT);
        stringChannels.add(CHANNEL_162_TEXT);
        stringChannels.add(CHANNEL_163_TEXT);

        stringChannels.add(CHANNEL_77_TEXT);
        stringChannels.add(CHANNEL_79_TEXT);
        stringChannels.add(CHANNEL_149_TEXT);
        stringChannels.add(CHANNEL_116_TEXT);
        stringChannels.add(CHANNEL_117_TEXT);
        stringChannels.add(CHANNEL_118_TEXT);
        stringChannels.add(CHANNEL_126_TEXT);
        stringChannels.add(CHANNEL_136_TEXT);
        stringChannels.add(CHANNEL_222_TEXT);

        // intChannelsA gets 79, 80, 116, 117, 118 and 149; 80 is here but not in stringChannels.
        intChannelsA.add(CHANNEL_79);
        intChannelsA.add(CHANNEL_80);
        intChannelsA.add(CHANNEL_149);
        intChannelsA.add(CHANNEL_116);
        intChannelsA.add(CHANNEL_118);
        intChannelsA.add(CHANNEL_117);

        intChannelsB.add(CHANNEL_161);
        intChannelsB.add(CHANNEL_162);
        intChannelsB.add(CHANNEL_163);

        intChannelsC.add(CHANNEL_161);
        intChannelsC.add(CHANNEL_162);
        intChannelsC.add(CHANNEL_163);
        intChannelsC.add(CHANNEL_160);
        intChannelsC.add(CHANNEL_222);
    }

    public static final int VALUE_1 = 1;
    public static final int VALUE_2 = 2;
    public static final int VALUE_3 = 3;

    /**
     * Not final, unlike the other codes; it starts at -1 and any code may overwrite it.
     */
    public static int lastChannel = CHANNEL_MINUS_1;

    public static final int CHANNEL_67 = 67;
    public static final int CHANNEL_68 = 68;
    public static final String CHANNEL_67_TEXT =  "67";
    public static final String CHANNEL_68_TEXT =  "68";
}
