/*
 * Maps one row of OMNI_CHANNEL_DETAIL to a JPA entity whose columns are read and written through
 * its annotated getters and setters, because @Id sits on getId and so fixes property access for
 * the whole class. Each detail points to one OmniChannelFile through the OMNI_CHANNEL_FILE_ID join
 * column, and the file side holds no link back. The Fields enum and the
 * FK()/Relations/OmniChannelFileRelation chain turn properties into string paths for filters, such
 * as "tipoDetalhe" or "omniChannelFile.id". Values are stored as given: no setter parses, checks
 * or converts anything.
 */
package pt.bratevex.model.data.dif;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.utils.common.IBeanAttributes;

/**
 * A record of an imported OmniChannel extract file, stored in OMNI_CHANNEL_DETAIL
 */
@Entity
@Table(name = "OMNI_CHANNEL_DETAIL")
public class OmniChannelDetail implements IBeanAttributes {

	/**
	 * The entity's fields; toString() gives the property name
	 */
	public enum Fields {
		/**
		 * Each constant's string must equal a JavaBeans property name of this class
		 * (getTipoDetalhe gives "tipoDetalhe"); renaming a getter without changing its constant
		 * leaves paths built from the enum naming a property that no longer exists, and the
		 * compiler does not catch it.
		 */
		ID("id"),
		TIPODETALHE("tipoDetalhe"),
		ESTABELECIMENTO("estabelecimento"),
		NOMEESTABELECIMENTO("nomeEstabelecimento"),
		IDTERMINAL("idTerminal"),
		TIPOTERMINAL("tipoTerminal"),
		MARCAMODELOTERMINAL("marcaModeloTerminal"),
		DATAFECHO("dataFecho"),
		HORAFECHO("horaFecho"),
		PERIODOCONTAB("periodoContab"),
		NUMREGISTOLOCAL("numRegistoLocal"),
		IDLOGMSGORIGEM("idLogMsgOrigem"),
		NUMREGMSGORIGEM("numRegMsgOrigem"),
		NUMAUTORIZACAO("numAutorizacao"),
		NUMPRODFIN("numProdFin"),
		CODACORDO("codAcordo"),
		CODTIPOOPERACAO("codTipoOperacao"),
		DATAHORATRANSACCAO("dataHoraTransaccao"),
		CODENTIDADE("codEntidade"),
		REFPAGAMENTO("refPagamento"),
		MONTANTEPAGSERV("montantePagServ"),
		IMPORTANCIA("importancia"),
		SINALMONTANTE("sinalMontante"),
		CODMOEDAMONTANTE("codMoedaMontante"),
		TXSERVICOCOMERCIANTE("txServicoComerciante"),
		SINALTXSERVICO("sinalTxServico"),
		MONTANTELIQUIDO("montanteLiquido"),
		SINALMONTLIQUIDO("sinalMontLiquido"),
		MONTANTEAUXIF("montanteAuxIf"),
		TAXACONVERSAO("taxaConversao"),
		SIGLACOMERCIANTEACQ("siglaComercianteAcq"),
		SIGLACOMERCIANTEBAC("siglaComercianteBac"),
		REFERENCIACOMERCIANTE("referenciaComerciante"),
		TIPOPOS("tipoPos"),
		TIPOSELECAODCC("tipoSelecaoDcc"),
		MONTANTEAUXDCC("montanteAuxDcc"),
		SINALMONTAUXDCC("sinalMontAuxDcc"),
		MONTANTEAUXDESC("montanteAuxDesc"),
		SINALMONTAUXDESC("sinalMontAuxDesc"),
		MONTANTEAUXCMS("montanteAuxCms"),
		SINALMONTAUXCMS("sinalMontAuxCms"),
		DADOSADICIONAISPAGTO("dadosAdicionaisPagto"),
		INDACORDO("indAcordo"),
		DATADIFERTSC("dataDiferTsc");

		/**
		 * Set once by the constructor and final, so a constant's path cannot change at run time.
		 */
		private final String property;

		Fields(String property) {
			this.property = property;
		}

		/**
		 * Returns the property name rather than the constant name, so DATAFECHO prints "dataFecho"
		 * and not "DATAFECHO"; any code that concatenates or passes a constant as a string depends
		 * on this override, while name() still gives the constant name.
		 */
		@Override
		public String toString() {
			return property;
		}
	}

	/**
	 * The paths to the entity's relations, for filters
	 */
	public static Relations FK() {
		// Builds a new Relations object on every call; it has no state, so calling FK() repeatedly
		// is harmless and the result need not be kept.
		return new Relations();
	}

	/**
	 * The relations of the entity
	 */
	public static class Relations {

		/**
		 * The file the detail belongs to
		 */
		public OmniChannelFileRelation omniChannelFile() {
			// Like FK(), returns a fresh stateless object; it is the middle step of a chain such
			// as FK().omniChannelFile().ID().
			return new OmniChannelFileRelation();
		}
	}

	/**
	 * The omniChannelFile relation
	 */
	public static class OmniChannelFileRelation {

		/**
		 * The path to the id of the related file
		 */
		public String ID() {
			// Joins this entity's relation property with the id property of OmniChannelFile:
			// "omniChannelFile" + "." + "id" gives "omniChannelFile.id". The first half must
			// follow the getOmniChannelFile property name and the second comes from
			// OmniChannelFile.Fields, so renaming either side changes or breaks the path.
			return "omniChannelFile." + OmniChannelFile.Fields.ID.toString();
		}
	}

	/**
	 * Null until the entity is inserted, since the database assigns it through the identity column
	 * mapped on getId.
	 */
	private Long id;
	private String tipoDetalhe;
	private Long estabelecimento;
	private String nomeEstabelecimento;
	private String idTerminal;
	private String tipoTerminal;
	private String marcaModeloTerminal;
	/**
	 * dataFecho and horaFecho are kept as Long numbers rather than date types; this class does no
	 * date parsing or range check, so their encoding is whatever the code that fills them uses.
	 */
	private Long dataFecho;
	private Long horaFecho;
	private Long periodoContab;
	private Long numRegistoLocal;
	private Long idLogMsgOrigem;
	private Long numRegMsgOrigem;
	private String numAutorizacao;
	private String numProdFin;
	private String codAcordo;
	private String codTipoOperacao;
	/**
	 * Unlike dataFecho, this one is a String, so it keeps the text exactly as set, leading zeros
	 * and separators included, and compares as text in queries.
	 */
	private String dataHoraTransaccao;
	private Long codEntidade;
	private Long refPagamento;
	/**
	 * These columns use BigDecimal so decimal values are kept exactly, without the binary rounding
	 * a double would bring.
	 */
	private BigDecimal montantePagServ;
	private BigDecimal importancia;
	private String sinalMontante;
	private Long codMoedaMontante;
	private BigDecimal txServicoComerciante;
	private String sinalTxServico;
	private BigDecimal montanteLiquido;
	private String sinalMontLiquido;
	private Long montanteAuxIf;
	private Long taxaConversao;
	private String siglaComercianteAcq;
	private String siglaComercianteBac;
	private String referenciaComerciante;
	private String tipoPos;
	private Long tipoSelecaoDcc;
	private Long montanteAuxDcc;
	private String sinalMontAuxDcc;
	private Long montanteAuxDesc;
	private String sinalMontAuxDesc;
	private Long montanteAuxCms;
	private String sinalMontAuxCms;
	private String dadosAdicionaisPagto;
	private Long indAcordo;
	private Long dataDiferTsc;
	private OmniChannelFile omniChannelFile;

	/**
	 * Putting the annotations on this getter, not on the field, makes JPA use property access: the
	 * provider reads each column through the getters and fills it through the setters, so logic
	 * added to a setter also runs while rows are loaded. IDENTITY lets the database assign ID on
	 * insert, so the value is known only after the insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@ManyToOne
	@JoinColumn(name = "OMNI_CHANNEL_FILE_ID")
	public OmniChannelFile getOmniChannelFile() {
		return omniChannelFile;
	}

	public void setOmniChannelFile(OmniChannelFile omniChannelFile) {
		this.omniChannelFile = omniChannelFile;
	}

	@Column(name = "TIPO_DETALHE")
	public String getTipoDetalhe() {
		return tipoDetalhe;
	}

	public void setTipoDetalhe(String tipoDetalhe) {
		this.tipoDetalhe = tipoDetalhe;
	}

	@Column(name = "ESTABELECIMENTO")
	public Long getEstabelecimento() {
		return estabelecimento;
	}

	public void setEstabelecimento(Long estabelecimento) {
		this.estabelecimento = estabelecimento;
	}

	@Column(name = "NOME_ESTABELECIMENTO")
	public String getNomeEstabelecimento() {
		return nomeEstabelecimento;
	}

	public void setNomeEstabelecimento(String nomeEstabelecimento) {
		this.nomeEstabelecimento = nomeEstabelecimento;
	}

	@Column(name = "ID_TERMINAL")
	public String getIdTerminal() {
		return idTerminal;
	}

	public void setIdTerminal(String idTerminal) {
		this.idTerminal = idTerminal;
	}

	@Column(name = "TIPO_TERMINAL")
	public String getTipoTerminal() {
		return tipoTerminal;
	}

	public void setTipoTerminal(String tipoTerminal) {
		this.tipoTerminal = tipoTerminal;
	}

	@Column(name = "MARCA_MODELO_TERMINAL")
	public String getMarcaModeloTerminal() {
		return marcaModeloTerminal;
	}

	public void setMarcaModeloTerminal(String marcaModeloTerminal) {
		this.marcaModeloTerminal = marcaModeloTerminal;
	}

	@Column(name = "DATA_FECHO")
	public Long getDataFecho() {
		return dataFecho;
	}

	public void setDataFecho(Long dataFecho) {
		this.dataFecho = dataFecho;
	}

	@Column(name = "HORA_FECHO")
	public Long getHoraFecho() {
		return horaFecho;
	}

	public void setHoraFecho(Long horaFecho) {
		this.horaFecho = horaFecho;
	}

	@Column(name = "PERIODO_CONTAB")
	public Long getPeriodoContab() {
		return periodoContab;
	}

	public void setPeriodoContab(Long periodoContab) {
		this.periodoContab = periodoContab;
	}

	@Column(name = "NUM_REGISTO_LOCAL")
	public Long getNumRegistoLocal() {
		return numRegistoLocal;
	}

	public void setNumRegistoLocal(Long numRegistoLocal) {
		this.numRegistoLocal = numRegistoLocal;
	}

	@Column(name = "ID_LOG_MSG_ORIGEM")
	public Long getIdLogMsgOrigem() {
		return idLogMsgOrigem;
	}

	public void setIdLogMsgOrigem(Long idLogMsgOrigem) {
		this.idLogMsgOrigem = idLogMsgOrigem;
	}

	@Column(name = "NUM_REG_MSG_ORIGEM")
	public Long getNumRegMsgOrigem() {
		return numRegMsgOrigem;
	}

	public void setNumRegMsgOrigem(Long numRegMsgOrigem) {
		this.numRegMsgOrigem = numRegMsgOrigem;
	}

	@Column(name = "NUM_AUTORIZACAO")
	public String getNumAutorizacao() {
		return numAutorizacao;
	}

	public void setNumAutorizacao(String numAutorizacao) {
		this.numAutorizacao = numAutorizacao;
	}

	@Column(name = "NUM_PROD_FIN")
	public String getNumProdFin() {
		return numProdFin;
	}

	public void setNumProdFin(String numProdFin) {
		this.numProdFin = numProdFin;
	}

	@Column(name = "COD_ACORDO")
	public String getCodAcordo() {
		return codAcordo;
	}

	public void setCodAcordo(String codAcordo) {
		this.codAcordo = codAcordo;
	}

	@Column(name = "COD_TIPO_OPERACAO")
	public String getCodTipoOperacao() {
		return codTipoOperacao;
	}

	public void setCodTipoOperacao(String codTipoOperacao) {
		this.codTipoOperacao = codTipoOperacao;
	}

	@Column(name = "DATA_HORA_TRANSACCAO")
	public String getDataHoraTransaccao() {
		return dataHoraTransaccao;
	}

	public void setDataHoraTransaccao(String dataHoraTransaccao) {
		this.dataHoraTransaccao = dataHoraTransaccao;
	}

	@Column(name = "COD_ENTIDADE")
	public Long getCodEntidade() {
		return codEntidade;
	}

	public void setCodEntidade(Long codEntidade) {
		this.codEntidade = codEntidade;
	}

	@Column(name = "REF_PAGAMENTO")
	public Long getRefPagamento() {
		return refPagamento;
	}

	public void setRefPagamento(Long refPagamento) {
		this.refPagamento = refPagamento;
	}

	@Column(name = "MONTANTE_PAG_SERV")
	public BigDecimal getMontantePagServ() {
		return montantePagServ;
	}

	public void setMontantePagServ(BigDecimal montantePagServ) {
		this.montantePagServ = montantePagServ;
	}

	@Column(name = "IMPORTANCIA")
	public BigDecimal getImportancia() {
		return importancia;
	}

	public void setImportancia(BigDecimal importancia) {
		this.importancia = importancia;
	}

	@Column(name = "SINAL_MONTANTE")
	public String getSinalMontante() {
		return sinalMontante;
	}

	public void setSinalMontante(String sinalMontante) {
		this.sinalMontante = sinalMontante;
	}

	@Column(name = "COD_MOEDA_MONTANTE")
	public Long getCodMoedaMontante() {
		return codMoedaMontante;
	}

	public void setCodMoedaMontante(Long codMoedaMontante) {
		this.codMoedaMontante = codMoedaMontante;
	}

	@Column(name = "TX_SERVICO_COMERCIANTE")
	public BigDecimal getTxServicoComerciante() {
		return txServicoComerciante;
	}

	public void setTxServicoComerciante(BigDecimal txServicoComerciante) {
		this.txServicoComerciante = txServicoComerciante;
	}

	@Column(name = "SINAL_TX_SERVICO")
	public String getSinalTxServico() {
		return sinalTxServico;
	}

	public void setSinalTxServico(String sinalTxServico) {
		this.sinalTxServico = sinalTxServico;
	}

	@Column(name = "MONTANTE_LIQUIDO")
	public BigDecimal getMontanteLiquido() {
		return montanteLiquido;
	}

	public void setMontanteLiquido(BigDecimal montanteLiquido) {
		this.montanteLiquido = montanteLiquido;
	}

	@Column(name = "SINAL_MONT_LIQUIDO")
	public String getSinalMontLiquido() {
		return sinalMontLiquido;
	}

	public void setSinalMontLiquido(String sinalMontLiquido) {
		this.sinalMontLiquido = sinalMontLiquido;
	}

	/**
	 * montanteAuxIf, taxaConversao and the montanteAux* fields further down are Long, while
	 * importancia and montanteLiquido are BigDecimal, so these can only hold whole numbers and a
	 * value with decimals has to be converted by the caller before it is set.
	 */
	@Column(name = "MONTANTE_AUX_IF")
	public Long getMontanteAuxIf() {
		return montanteAuxIf;
	}

	public void setMontanteAuxIf(Long montanteAuxIf) {
		this.montanteAuxIf = montanteAuxIf;
	}

	@Column(name = "TAXA_CONVERSAO")
	public Long getTaxaConversao() {
		return taxaConversao;
	}

	public void setTaxaConversao(Long taxaConversao) {
		this.taxaConversao = taxaConversao;
	}

	@Column(name = "SIGLA_COMERCIANTE_ACQ")
	public String getSiglaComercianteAcq() {
		return siglaComercianteAcq;
	}

	public void setSiglaComercianteAcq(String siglaComercianteAcq) {
		this.siglaComercianteAcq = siglaComercianteAcq;
	}

	@Column(name = "SIGLA_COMERCIANTE_BAC")
	public String getSiglaComercianteBac() {
		return siglaComercianteBac;
	}

	public void setSiglaComercianteBac(String siglaComercianteBac) {
		this.siglaComercianteBac = siglaComercianteBac;
	}

	@Column(name = "REFERENCIA_COMERCIANTE")
	public String getReferenciaComerciante() {
		return referenciaComerciante;
	}

	public void setReferenciaComerciante(String referenciaComerciante) {
		this.referenciaComerciante = referenciaComerciante;
	}

	@Column(name = "TIPO_POS")
	public String getTipoPos() {
		return tipoPos;
	}

	public void setTipoPos(String tipoPos) {
		this.tipoPos = tipoPos;
	}

	@Column(name = "TIPO_SELECAO_DCC")
	public Long getTipoSelecaoDcc() {
		return tipoSelecaoDcc;
	}

	public void setTipoSelecaoDcc(Long tipoSelecaoDcc) {
		this.tipoSelecaoDcc = tipoSelecaoDcc;
	}

	@Column(name = "MONTANTE_AUX_DCC")
	public Long getMontanteAuxDcc() {
		return montanteAuxDcc;
	}

	public void setMontanteAuxDcc(Long montanteAuxDcc) {
		this.montanteAuxDcc = montanteAuxDcc;
	}

	@Column(name = "SINAL_MONT_AUX_DCC")
	public String getSinalMontAuxDcc() {
		return sinalMontAuxDcc;
	}

	public void setSinalMontAuxDcc(String sinalMontAuxDcc) {
		this.sinalMontAuxDcc = sinalMontAuxDcc;
	}

	@Column(name = "MONTANTE_AUX_DESC")
	public Long getMontanteAuxDesc() {
		return montanteAuxDesc;
	}

	public void setMontanteAuxDesc(Long montanteAuxDesc) {
		this.montanteAuxDesc = montanteAuxDesc;
	}

	@Column(name = "SINAL_MONT_AUX_DESC")
	public String getSinalMontAuxDesc() {
		return sinalMontAuxDesc;
	}

	public void setSinalMontAuxDesc(String sinalMontAuxDesc) {
		this.sinalMontAuxDesc = sinalMontAuxDesc;
	}

	@Column(name = "MONTANTE_AUX_CMS")
	public Long getMontanteAuxCms() {
		return montanteAuxCms;
	}

	public void setMontanteAuxCms(Long montanteAuxCms) {
		this.montanteAuxCms = montanteAuxCms;
	}

	@Column(name = "SINAL_MONT_AUX_CMS")
	public String getSinalMontAuxCms() {
		return sinalMontAuxCms;
	}

	public void setSinalMontAuxCms(String sinalMontAuxCms) {
		this.sinalMontAuxCms = sinalMontAuxCms;
	}

	@Column(name = "DADOS_ADICIONAIS_PAGTO")
	public String getDadosAdicionaisPagto() {
		return dadosAdicionaisPagto;
	}

	public void setDadosAdicionaisPagto(String dadosAdicionaisPagto) {
		this.dadosAdicionaisPagto = dadosAdicionaisPagto;
	}

	@Column(name = "IND_ACORDO")
	public Long getIndAcordo() {
		return indAcordo;
	}

	public void setIndAcordo(Long indAcordo) {
		this.indAcordo = indAcordo;
	}

	/**
	 * dataDiferTsc, like dataFecho, is a plain Long with no date handling here; it ends the column
	 * list that has to stay in step with the Fields enum.
	 */
	@Column(name = "DATA_DIFER_TSC")
	public Long getDataDiferTsc() {
		return dataDiferTsc;
	}

	public void setDataDiferTsc(Long dataDiferTsc) {
		this.dataDiferTsc = dataDiferTsc;
	}
}
