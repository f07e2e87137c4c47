/*
 * Holds three fixed code strings whose names tie them to height, weight and blood type values.
 */
package vn.daltenor.op.service.model;

public class MedicalConstants {
	public static final String VS_HEIGHT = "V1405";
	public static final String VS_WEIGHT = "V1406";
	public static final String LAB_BLOODTYPE = "BLOODTYPE";
}
