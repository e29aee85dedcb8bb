/*
 * Integer index constants for two tab layouts: three tabs numbered 0 to 2, and a left/right pair
 * numbered 0 and 1.
 */
package com.brivazo.tt.utils;

public class VocieAnswersUtil {
    public static class TabIndex {
    	public static final int TAB_MISSION = 0;
    	public static final int TAB_LOG = 1;
    	public static final int TAB_APPROVAL = 2;
    }
    
    public static class TabIndex2 {
    	public static final int TAB_LEFT = 0;
    	public static final int TAB_RIGHT = 1;
    }
}
