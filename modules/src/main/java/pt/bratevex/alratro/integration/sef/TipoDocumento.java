package pt.bratevex.alratro.integration.sef;

/**
 * Document types of the SEF integration. SEFConfiguration maps each ALRATRO document code to the
 * name of one of these constants, e.g. the default settings map "1" and "4" to "B".
 */
public enum TipoDocumento {

	/** Configured by tipoDocumentoB **/
	B,
	/** Configured by tipoDocumentoC **/
	C,
	/** Configured by tipoDocumentoP and by the sub types PD, PO and PS **/
	P,
	/** Configured by tipoDocumentoT **/
	T,
	/** Configured by tipoDocumentoV **/
	V

}
