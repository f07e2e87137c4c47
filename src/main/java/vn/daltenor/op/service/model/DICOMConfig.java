/*
 * Serializable and declares only a serialVersionUID, so its instances carry no state of their own.
 */
package vn.daltenor.op.service.model;

import java.io.Serializable;

/**
 * The server's DICOM listener settings.
 */
public class DICOMConfig implements Serializable {
	private static final long serialVersionUID = 1L;
}
