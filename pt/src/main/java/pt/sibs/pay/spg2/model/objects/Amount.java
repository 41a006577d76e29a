package pt.sibs.pay.spg2.model.objects;

/**
 * Amount as the SPG2 answers carry it, read as the text of the number so it keeps its decimals.
 */
public class Amount {

	private String value;

	public String getValue() {
		return value;
	}

}
