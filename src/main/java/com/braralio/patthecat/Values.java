/*
 * Holds shared integer constants: six message codes numbered 0 to 5, a step value, and two rising
 * number tables.
 */
package com.braralio.patthecat;

public class Values {
    public static final int MESSAGE_HOW_TO_PLAY = 0;
    public static final int MESSAGE_FIRST_DROP = 1;
    public static final int MESSAGE_SECOND_DROP = 2;
    public static final int MESSAGE_END = 3;
    public static final int MESSAGE_SENDED = 4;
    public static final int MESSAGE_BLOCKED = 5;


	public static final int STEP = 1;
	/**
	 * Both tables rise strictly from 0; LEVELS holds 14 entries and ITEMS holds 21.
	 */
	public static final int LEVELS[] = {0, 100, 300, 1000, 2000, 3000, 4000, 5000, 7000, 9000, 11000, 13000, 16000, 22222};  
    public static final int ITEMS[] = {0, 100, 500, 1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000, 11000, 12000, 13000, 14000, 15000,17000, 19000, 20000};  
    
}
