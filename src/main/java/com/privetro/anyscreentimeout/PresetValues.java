/*
 * Holds four preset durations in seconds as mutable static fields read by both screens.
 */
package com.privetro.anyscreentimeout;

/**
 * The four presets in seconds, shared by the main screen and the preset editor.
 */
public final class PresetValues
{
	public static int P1;
	public static int P2;
	public static int P3;
	public static int P4;
}
