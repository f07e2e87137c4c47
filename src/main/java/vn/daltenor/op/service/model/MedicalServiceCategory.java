/*
 * Lists the categories a medical service or content template can belong to.
 */
package vn.daltenor.op.service.model;

public enum MedicalServiceCategory {
	MedicalTest, Examination, Nursing, XRay, Material, UltraSound, VitalSign, Endo, MedicalHistory, Diagnosis, Other;
}
