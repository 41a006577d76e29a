/*
 * Describes SIBS message fields for building a security key. A lazily built static dictionary maps
 * each field code to its description, whether it is numeric and its fixed length.
 * getFormatedForSecurityKey turns a raw value into key form using the numeric flag and the length.
 * Descriptors are shared through the dictionary, so the setters change them for every caller.
 */
package pt.bratevex.dif.ecommerce.tpavirtual;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.utils.common.StringUtils;

/**
 * Helper class to manage the description/number/length properties
 * per SIBS parameter
 *
 */
public class SIBSParameterDescriptor {
	
	/**
	 * Two response node names kept in a modifiable ArrayList; being public and static, any change
	 * to it is seen by all users.
	 */
	public static final List<String> INNER_RESPONSE_NODES = new ArrayList<String>(Arrays.asList("XA086", "M120V01OC"));
	/**
	 * Stays null until the first getSibsFieldsDictionary call fills it.
	 */
	private static Map<String, SIBSParameterDescriptor> sibsFieldsDictionary = null;
	private String 	description;
	private boolean isNumber;
	private int 	length;

	public SIBSParameterDescriptor(String description, boolean isNumber, int length) {
		super();
		this.description = description;
		this.isNumber = isNumber;
		this.length = length;
	}
	
	/**
	 * @return the sibsFieldsDictionary
	 */
	public static synchronized Map<String, SIBSParameterDescriptor> getSibsFieldsDictionary() {
		// Synchronized lazy build, so concurrent first calls build the map once. The live HashMap
		// is returned, so a put or remove by a caller changes the dictionary for everyone.
		if (sibsFieldsDictionary == null) {
			sibsFieldsDictionary = new HashMap<String, SIBSParameterDescriptor>();
			
			// Lengths are the fixed widths used for numeric padding. A037, the 14-digit date read
			// in doProcess, and C016, its 2-digit state, are both described here.
			sibsFieldsDictionary.put("A001", new SIBSParameterDescriptor("Número de TPA Virtual", true, 9));
			sibsFieldsDictionary.put("A030", new SIBSParameterDescriptor("Código de mensagem", true, 4));
			sibsFieldsDictionary.put("A031", new SIBSParameterDescriptor("Número de período contabilístico do TPA Virtual", true, 3));
			sibsFieldsDictionary.put("A032", new SIBSParameterDescriptor("Número da transação no período contabilístico do TPA Virtual", true, 3));
			sibsFieldsDictionary.put("A037", new SIBSParameterDescriptor("Data/Hora de execução da operação no sistema", true, 14));
			sibsFieldsDictionary.put("A038", new SIBSParameterDescriptor("Código de resposta resultante da execução no sistema", true, 3));
			sibsFieldsDictionary.put("A050", new SIBSParameterDescriptor("Número de vezes que um bloco se repete numa mensagem de dados", true, 2));
			sibsFieldsDictionary.put("A052", new SIBSParameterDescriptor("Número de operações", true, 3));
			sibsFieldsDictionary.put("A053", new SIBSParameterDescriptor("Montante sobre o qual incidem as comissões", true, 10));
			sibsFieldsDictionary.put("A054", new SIBSParameterDescriptor("Descritivo das operações informado na operação de fecho do TPA Virtual", false, 10));
			sibsFieldsDictionary.put("A061", new SIBSParameterDescriptor("Montante da operação", true, 8));
			sibsFieldsDictionary.put("A077", new SIBSParameterDescriptor("Mensagem descritiva do erro", false, 16));
			sibsFieldsDictionary.put("A078", new SIBSParameterDescriptor("Mensagem descritiva do erro", false, 16));
			sibsFieldsDictionary.put("A085", new SIBSParameterDescriptor("Código identificativo da componente do sistema de pagamento que gerou o erro (ver anexo B)", false, 10));
			sibsFieldsDictionary.put("A086", new SIBSParameterDescriptor("Dados da resposta negativa", false, 42));
			sibsFieldsDictionary.put("A089", new SIBSParameterDescriptor("Montante total a movimentar no fecho do TPA Virtual", true, 10));
			sibsFieldsDictionary.put("A103", new SIBSParameterDescriptor("Valor da comissão informado no TPA", true, 8));
			sibsFieldsDictionary.put("A105", new SIBSParameterDescriptor("Código da moeda. Unica moeda aceite é o euro (9782)", true, 4));
			sibsFieldsDictionary.put("A149", new SIBSParameterDescriptor("Sinal da operação", false, 1));
			sibsFieldsDictionary.put("C003", new SIBSParameterDescriptor("PAN do cartão", false, 16));
			sibsFieldsDictionary.put("C004", new SIBSParameterDescriptor("Data de expiração do cartão", true, 6));
			sibsFieldsDictionary.put("C005", new SIBSParameterDescriptor("Código de segurança CVV2", false, 3));
			sibsFieldsDictionary.put("C007", new SIBSParameterDescriptor("Referência do pagamento no sistema do comerciante", true, 15));
			sibsFieldsDictionary.put("C012", new SIBSParameterDescriptor("URL da página de confirmação da encomenda do comerciante", false, 128));
			sibsFieldsDictionary.put("C013", new SIBSParameterDescriptor("Elemento de segurança a ser validado no sistema do TPA Virtual", false, 40));
			sibsFieldsDictionary.put("C016", new SIBSParameterDescriptor("Situação da operação", true, 2));
			sibsFieldsDictionary.put("C017", new SIBSParameterDescriptor("Código do movimento", true, 2));
			sibsFieldsDictionary.put("C025", new SIBSParameterDescriptor("Código do Acquirer (entidade emissora do cartão - banco)", true, 7));
			sibsFieldsDictionary.put("C026", new SIBSParameterDescriptor("Identificação da autorização", false, 6));
			sibsFieldsDictionary.put("C042", new SIBSParameterDescriptor("Origem da encomenda", true, 1));
			sibsFieldsDictionary.put("C108", new SIBSParameterDescriptor("Código de Modalidade de Pagamento. Os valores possíveis dependem do acordado com o Acquirer", true, 3));
		}
		
		return sibsFieldsDictionary;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Numeric fields lose every "." and surrounding spaces, then go to fillStringLeft with the
	 * field length and "0". An A061 amount of "12.50" therefore becomes "1250" before being filled
	 * to 8. A null numeric value throws here, since replace is called on it directly. Text fields
	 * go through nvl with an empty default and are only trimmed, with no length applied.
	 */
	public String getFormatedForSecurityKey(String value) {
		if (isNumber) {
			value = value.replace(".", "").trim();
			return StringUtils.fillStringLeft(value, length, "0");
		} else {
			return StringUtils.nvl(value, "").trim();
		}
	}

	/**
	 * @return the length
	 */
	public int getLength() {
		return length;
	}

	/**
	 * @param length the length to set
	 */
	public void setLength(int length) {
		// Changes the shared dictionary entry, so later formatting of that field uses the new
		// width for every caller.
		this.length = length;
	}

	/**
	 * @return the isNumber
	 */
	public boolean isNumber() {
		return isNumber;
	}

	/**
	 * @param isNumber the isNumber to set
	 */
	public void setNumber(boolean isNumber) {
		// Switching the flag moves the shared entry between zero-filling and plain trimming for
		// every caller.
		this.isNumber = isNumber;
	}
	
}
