/*
 * Maps field names to fixed integer positions in records of an omni-channel file, for two layouts:
 * the plain constants give one layout and the _ALT constants give the other. The class holds only
 * these static constants. Names at positions 1 to 33 have no _ALT twin, and every name at 34 or
 * above has one. The constants are sorted by name, not position, and a plain value can equal
 * another field's _ALT value, as 73 is both DATADIFERTSC and CODBANCOCONTA_ALT, so values from the
 * two sets mean different fields.
 */
package pt.bratevex.dif.presentation.entities.system.admin.ecommerce;

public class OmniChannelFieldsFilePosition {

	/**
	 * Positions 1 to 33 each belong to exactly one constant, and with no _ALT variant the same
	 * value is the only one given for both layouts.
	 */
	public static final int APLICACAO						= 1;
	public static final int CENTROPROCESSAMENTO				= 9;
	public static final int CODACORDO						= 31;
	public static final int CODBANCO						= 8;
	/**
	 * CODBANCOCONTA and NUMCONTA shift by three, 70 to 73 and 71 to 74, making 74 the highest
	 * position in either layout.
	 */
	public static final int CODBANCOCONTA					= 70;
	public static final int CODBANCOCONTA_ALT				= 73;
	/**
	 * From here the _ALT layout shifts by one slot: CODENTIDADE goes from 34 to 35, REFPAGAMENTO
	 * from 35 to 36, and so on up to SINALMONTAUXCMS at 56 to 57, so position 34 carries no named
	 * field in the _ALT layout.
	 */
	public static final int CODENTIDADE						= 34;
	public static final int CODENTIDADE_ALT					= 35;
	public static final int CODMOEDA						= 15;
	public static final int CODMOEDAMONTANTE					= 39;
	public static final int CODMOEDAMONTANTE_ALT				= 40;
	public static final int CODTIPOOPERACAO					= 32;
	public static final int COMERCIANTENUM					= 10;
	/**
	 * The shift grows to three here, 57 to 60, because the _ALT layout places INDACORDO_ALT at 58
	 * and DATADIFERTSC_ALT at 59 ahead of it.
	 */
	public static final int DADOSADICIONAISPAGTO				= 57;
	public static final int DADOSADICIONAISPAGTO_ALT			= 60;
	/**
	 * Unlike most pairs, DATADIFERTSC moves backward, from 73, the last plain position, to 59 in
	 * the _ALT layout.
	 */
	public static final int DATADIFERTSC						= 73;
	public static final int DATADIFERTSC_ALT					= 59;
	public static final int DATAFECHO						= 23;
	public static final int DATAHORAPROCESSAM				= 14;
	public static final int DATAHORATRANSACCAO				= 33;
	public static final int DATAVALOR						= 13;
	public static final int DESCRICAOABREV					= 2;
	public static final int EMAIL							= 16;
	public static final int ESTABELECIMENTO					= 18;
	public static final int HORAFECHO						= 24;
	public static final int IDFICHEIRO						= 11;
	public static final int IDFICHEIROANTERIOR				= 12;
	public static final int IDLOGMSGORIGEM					= 27;
	public static final int IDTERMINAL						= 20;
	public static final int IMPORTANCIA						= 37;
	public static final int IMPORTANCIA_ALT					= 38;
	/**
	 * INDACORDO likewise moves back, from 72 to 58; no plain constant uses position 58.
	 */
	public static final int INDACORDO						= 72;
	public static final int INDACORDO_ALT					= 58;
	public static final int MARCAMODELOTERMINAL				= 22;
	public static final int MONTANTEAUXCMS					= 55;
	public static final int MONTANTEAUXCMS_ALT				= 56;
	public static final int MONTANTEAUXDCC					= 51;
	public static final int MONTANTEAUXDCC_ALT				= 52;
	public static final int MONTANTEAUXDESC					= 53;
	public static final int MONTANTEAUXDESC_ALT				= 54;
	public static final int MONTANTEAUXIF					= 44;
	public static final int MONTANTEAUXIF_ALT				= 45;
	public static final int MONTANTELIQUIDO					= 42;
	public static final int MONTANTELIQUIDO_ALT				= 43;
	public static final int MONTANTEPAGSERV					= 36;
	public static final int MONTANTEPAGSERV_ALT				= 37;
	public static final int NOMEESTABELECIMENTO				= 19;
	public static final int NOMEFICHEIRO						= 4;
	public static final int NUMAUTORIZACAO					= 29;
	public static final int NUMCONTA							= 71;
	public static final int NUMCONTA_ALT						= 74;
	public static final int NUMEXTRATOCOM					= 3;
	public static final int NUMOPERACOESCREDITO				= 60;
	public static final int NUMOPERACOESCREDITO_ALT			= 63;
	public static final int NUMOPERACOESDEBITO				= 65;
	public static final int NUMOPERACOESDEBITO_ALT			= 68;
	public static final int NUMPRODFIN						= 30;
	public static final int NUMREGISTOLOCAL					= 26;
	/**
	 * From 59 onward the plain fields keep a three-slot shift in the _ALT layout, for example
	 * NUMREGISTOS 59 to 62 and SINALTOTALCOMDEBITO 69 to 72, which leaves _ALT position 61 without
	 * a name.
	 */
	public static final int NUMREGISTOS						= 59;
	public static final int NUMREGISTOS_ALT					= 62;
	public static final int NUMREGMSGORIGEM					= 28;
	public static final int PERIODOCONTAB					= 25;
	public static final int REFERENCIACOMERCIANTE			= 48;
	public static final int REFERENCIACOMERCIANTE_ALT		= 49;
	public static final int REFPAGAMENTO						= 35;
	public static final int REFPAGAMENTO_ALT					= 36;
	public static final int SIGLACOMERCIANTEACQ				= 46;
	public static final int SIGLACOMERCIANTEACQ_ALT			= 47;
	public static final int SIGLACOMERCIANTEBAC				= 47;
	public static final int SIGLACOMERCIANTEBAC_ALT			= 48;
	public static final int SINALMONTANTE					= 38;
	public static final int SINALMONTANTE_ALT				= 39;
	public static final int SINALMONTAUXCMS					= 56;
	public static final int SINALMONTAUXCMS_ALT				= 57;
	public static final int SINALMONTAUXDCC					= 52;
	public static final int SINALMONTAUXDCC_ALT				= 53;
	public static final int SINALMONTAUXDESC					= 54;
	public static final int SINALMONTAUXDESC_ALT				= 55;
	public static final int SINALMONTLIQUIDO					= 43;
	public static final int SINALMONTLIQUIDO_ALT				= 44;
	public static final int SINALTOTALCOMCREDITO				= 64;
	public static final int SINALTOTALCOMCREDITO_ALT			= 67;
	public static final int SINALTOTALCOMDEBITO				= 69;
	public static final int SINALTOTALCOMDEBITO_ALT			= 72;
	public static final int SINALTOTALMOVCREDITO				= 62;
	public static final int SINALTOTALMOVCREDITO_ALT			= 65;
	public static final int SINALTOTALMOVDEBITO				= 67;
	public static final int SINALTOTALMOVDEBITO_ALT			= 70;
	public static final int SINALTXSERVICO					= 41;
	public static final int SINALTXSERVICO_ALT				= 42;
	public static final int TAXACONVERSAO					= 45;
	public static final int TAXACONVERSAO_ALT				= 46;
	public static final int TIPOAGREGACAOFICH				= 7;
	public static final int TIPODETALHE						= 17;
	public static final int TIPOENTIDADE						= 6;
	public static final int TIPOPOS							= 49;
	public static final int TIPOPOS_ALT						= 50;
	public static final int TIPOSELECAODCC					= 50;
	public static final int TIPOSELECAODCC_ALT				= 51;
	public static final int TIPOTERMINAL						= 21;
	public static final int TOTALCOMISSOESCREDITO			= 63;
	public static final int TOTALCOMISSOESCREDITO_ALT		= 66;
	public static final int TOTALCOMISSOESDEBITO				= 68;
	public static final int TOTALCOMISSOESDEBITO_ALT			= 71;
	public static final int TOTALMOVIMENTOSCREDITO			= 61;
	public static final int TOTALMOVIMENTOSCREDITO_ALT		= 64;
	public static final int TOTALMOVIMENTOSDEBITO			= 66;
	public static final int TOTALMOVIMENTOSDEBITO_ALT		= 69;
	public static final int TXSERVICOCOMERCIANTE				= 40;
	public static final int TXSERVICOCOMERCIANTE_ALT			= 41;
	public static final int VERSAOFICHEIRO					= 5;
}
