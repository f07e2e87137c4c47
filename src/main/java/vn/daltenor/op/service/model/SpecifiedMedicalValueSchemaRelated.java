/*
 * Empty subclass that binds BaseValueRelated to SpecifiedMedicalValueSchema and adds no members.
 */
package vn.daltenor.op.service.model;

public class SpecifiedMedicalValueSchemaRelated extends BaseValueRelated<SpecifiedMedicalValueSchema> {
	
}
