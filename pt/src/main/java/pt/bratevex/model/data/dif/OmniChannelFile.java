/*
 * Maps one row of OMNI_CHANNEL_FILE to a JPA entity read and written through its annotated getters
 * and setters, with the database generating ID on insert. OmniChannelDetail rows refer to it by
 * that id through their OMNI_CHANNEL_FILE_ID column and build the path "omniChannelFile.id" from
 * Fields.ID here, while this class holds no collection of its details. Besides the file's
 * identifying values it stores counts and totals split into credit and debit, each total with its
 * own String column beside it. Nothing in this class checks those counts or totals against the
 * stored details.
 */
package pt.bratevex.model.data.dif;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.utils.common.IBeanAttributes;

/**
 * An imported OmniChannel extract file (its header data and totals), stored in OMNI_CHANNEL_FILE
 */
@Entity
@Table(name = "OMNI_CHANNEL_FILE")
public class OmniChannelFile implements IBeanAttributes {

	/**
	 * The entity's fields; toString() gives the property name
	 */
	public enum Fields {
		/**
		 * Fields.ID is also read by OmniChannelDetail to build "omniChannelFile.id", so changing
		 * its string breaks that path as well as filters on this entity; each constant must equal
		 * a getter-derived property name, e.g. getNumRegistos gives "numRegistos".
		 */
		ID("id"),
		DATAIMPORTACAO("dataImportacao"),
		NOMEFICHEIROIMPORTADO("nomeFicheiroImportado"),
		APLICACAO("aplicacao"),
		DESCRICAOABREV("descricaoAbrev"),
		NUMEXTRATOCOM("numExtratoCom"),
		NOMEFICHEIRO("nomeFicheiro"),
		VERSAOFICHEIRO("versaoFicheiro"),
		TIPOENTIDADE("tipoEntidade"),
		TIPOAGREGACAOFICH("tipoAgregacaoFich"),
		CODBANCO("codBanco"),
		CENTROPROCESSAMENTO("centroProcessamento"),
		COMERCIANTENUM("comercianteNum"),
		IDFICHEIRO("idFicheiro"),
		IDFICHEIROANTERIOR("idFicheiroAnterior"),
		DATAVALOR("dataValor"),
		DATAHORAPROCESSAM("dataHoraProcessam"),
		CODMOEDA("codMoeda"),
		EMAIL("email"),
		NUMREGISTOS("numRegistos"),
		NUMOPERACOESCREDITO("numOperacoesCredito"),
		TOTALMOVIMENTOSCREDITO("totalMovimentosCredito"),
		SINALTOTALMOVCREDITO("sinalTotalMovCredito"),
		SINALTOTALCOMCREDITO("sinalTotalComCredito"),
		TOTALCOMISSOESCREDITO("totalComissoesCredito"),
		NUMOPERACOESDEBITO("numOperacoesDebito"),
		TOTALMOVIMENTOSDEBITO("totalMovimentosDebito"),
		SINALTOTALMOVDEBITO("sinalTotalMovDebito"),
		TOTALCOMISSOESDEBITO("totalComissoesDebito"),
		SINALTOTALCOMDEBITO("sinalTotalComDebito"),
		CODBANCOCONTA("codBancoConta"),
		NUMCONTA("numConta");

		/**
		 * Set once by the constructor and final, so a constant's path is fixed.
		 */
		private final String property;

		Fields(String property) {
			this.property = property;
		}

		/**
		 * Returns the property name, so DATAIMPORTACAO prints "dataImportacao"; name() still gives
		 * the constant name where that is needed.
		 */
		@Override
		public String toString() {
			return property;
		}
	}

	/**
	 * Null until the row is inserted; the identity column mapped on getId supplies it.
	 */
	private Long id;
	/**
	 * The only java.util.Date field; every other time-like value in this class is a Long or a
	 * String and gets no date mapping.
	 */
	private Date dataImportacao;
	private String nomeFicheiroImportado;
	private String aplicacao;
	private String descricaoAbrev;
	private Long numExtratoCom;
	private String nomeFicheiro;
	private Long versaoFicheiro;
	private String tipoEntidade;
	private String tipoAgregacaoFich;
	private Long codBanco;
	private Long centroProcessamento;
	private Long comercianteNum;
	private Long idFicheiro;
	private Long idFicheiroAnterior;
	/**
	 * dataValor is a Long and dataHoraProcessam a String, so neither is converted or checked as a
	 * date here; their layout is whatever the code that sets them writes.
	 */
	private Long dataValor;
	private String dataHoraProcessam;
	private Long codMoeda;
	private String email;
	private Long numRegistos;
	/**
	 * Operation counts are Long while the matching totals are BigDecimal, so totals keep exact
	 * decimals and counts stay whole numbers.
	 */
	private Long numOperacoesCredito;
	private BigDecimal totalMovimentosCredito;
	private String sinalTotalMovCredito;
	private String sinalTotalComCredito;
	private BigDecimal totalComissoesCredito;
	private Long numOperacoesDebito;
	private BigDecimal totalMovimentosDebito;
	private String sinalTotalMovDebito;
	private BigDecimal totalComissoesDebito;
	private String sinalTotalComDebito;
	private Long codBancoConta;
	private Long numConta;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * TIMESTAMP stores both the day and the time of dataImportacao; with DATE the time part would
	 * be lost on reload.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_IMPORTACAO")
	public Date getDataImportacao() {
		return dataImportacao;
	}

	/**
	 * The setter keeps the caller's Date object itself, so changing that object afterwards also
	 * changes what is written at the next flush.
	 */
	public void setDataImportacao(Date dataImportacao) {
		this.dataImportacao = dataImportacao;
	}

	@Column(name = "NOME_FICHEIRO_IMPORTADO")
	public String getNomeFicheiroImportado() {
		return nomeFicheiroImportado;
	}

	public void setNomeFicheiroImportado(String nomeFicheiroImportado) {
		this.nomeFicheiroImportado = nomeFicheiroImportado;
	}

	@Column(name = "APLICACAO")
	public String getAplicacao() {
		return aplicacao;
	}

	public void setAplicacao(String aplicacao) {
		this.aplicacao = aplicacao;
	}

	@Column(name = "DESCRICAO_ABREV")
	public String getDescricaoAbrev() {
		return descricaoAbrev;
	}

	public void setDescricaoAbrev(String descricaoAbrev) {
		this.descricaoAbrev = descricaoAbrev;
	}

	@Column(name = "NUM_EXTRATO_COM")
	public Long getNumExtratoCom() {
		return numExtratoCom;
	}

	public void setNumExtratoCom(Long numExtratoCom) {
		this.numExtratoCom = numExtratoCom;
	}

	@Column(name = "NOME_FICHEIRO")
	public String getNomeFicheiro() {
		return nomeFicheiro;
	}

	public void setNomeFicheiro(String nomeFicheiro) {
		this.nomeFicheiro = nomeFicheiro;
	}

	@Column(name = "VERSAO_FICHEIRO")
	public Long getVersaoFicheiro() {
		return versaoFicheiro;
	}

	public void setVersaoFicheiro(Long versaoFicheiro) {
		this.versaoFicheiro = versaoFicheiro;
	}

	@Column(name = "TIPO_ENTIDADE")
	public String getTipoEntidade() {
		return tipoEntidade;
	}

	public void setTipoEntidade(String tipoEntidade) {
		this.tipoEntidade = tipoEntidade;
	}

	@Column(name = "TIPO_AGREGACAO_FICH")
	public String getTipoAgregacaoFich() {
		return tipoAgregacaoFich;
	}

	public void setTipoAgregacaoFich(String tipoAgregacaoFich) {
		this.tipoAgregacaoFich = tipoAgregacaoFich;
	}

	@Column(name = "COD_BANCO")
	public Long getCodBanco() {
		return codBanco;
	}

	public void setCodBanco(Long codBanco) {
		this.codBanco = codBanco;
	}

	@Column(name = "CENTRO_PROCESSAMENTO")
	public Long getCentroProcessamento() {
		return centroProcessamento;
	}

	public void setCentroProcessamento(Long centroProcessamento) {
		this.centroProcessamento = centroProcessamento;
	}

	@Column(name = "COMERCIANTE_NUM")
	public Long getComercianteNum() {
		return comercianteNum;
	}

	public void setComercianteNum(Long comercianteNum) {
		this.comercianteNum = comercianteNum;
	}

	@Column(name = "ID_FICHEIRO")
	public Long getIdFicheiro() {
		return idFicheiro;
	}

	public void setIdFicheiro(Long idFicheiro) {
		this.idFicheiro = idFicheiro;
	}

	@Column(name = "ID_FICHEIRO_ANTERIOR")
	public Long getIdFicheiroAnterior() {
		return idFicheiroAnterior;
	}

	public void setIdFicheiroAnterior(Long idFicheiroAnterior) {
		this.idFicheiroAnterior = idFicheiroAnterior;
	}

	@Column(name = "DATA_VALOR")
	public Long getDataValor() {
		return dataValor;
	}

	public void setDataValor(Long dataValor) {
		this.dataValor = dataValor;
	}

	@Column(name = "DATA_HORA_PROCESSAM")
	public String getDataHoraProcessam() {
		return dataHoraProcessam;
	}

	public void setDataHoraProcessam(String dataHoraProcessam) {
		this.dataHoraProcessam = dataHoraProcessam;
	}

	@Column(name = "COD_MOEDA")
	public Long getCodMoeda() {
		return codMoeda;
	}

	public void setCodMoeda(Long codMoeda) {
		this.codMoeda = codMoeda;
	}

	@Column(name = "EMAIL")
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Stored as given; no code here compares it with the number of OmniChannelDetail rows that
	 * point to this file.
	 */
	@Column(name = "NUM_REGISTOS")
	public Long getNumRegistos() {
		return numRegistos;
	}

	public void setNumRegistos(Long numRegistos) {
		this.numRegistos = numRegistos;
	}

	@Column(name = "NUM_OPERACOES_CREDITO")
	public Long getNumOperacoesCredito() {
		return numOperacoesCredito;
	}

	public void setNumOperacoesCredito(Long numOperacoesCredito) {
		this.numOperacoesCredito = numOperacoesCredito;
	}

	/**
	 * The String columns paired with the credit and debit totals are separate properties and are
	 * never combined with the totals in this class, so a total read alone carries only the
	 * BigDecimal value.
	 */
	@Column(name = "TOTAL_MOVIMENTOS_CREDITO")
	public BigDecimal getTotalMovimentosCredito() {
		return totalMovimentosCredito;
	}

	public void setTotalMovimentosCredito(BigDecimal totalMovimentosCredito) {
		this.totalMovimentosCredito = totalMovimentosCredito;
	}

	@Column(name = "SINAL_TOTAL_MOV_CREDITO")
	public String getSinalTotalMovCredito() {
		return sinalTotalMovCredito;
	}

	public void setSinalTotalMovCredito(String sinalTotalMovCredito) {
		this.sinalTotalMovCredito = sinalTotalMovCredito;
	}

	@Column(name = "SINAL_TOTAL_COM_CREDITO")
	public String getSinalTotalComCredito() {
		return sinalTotalComCredito;
	}

	public void setSinalTotalComCredito(String sinalTotalComCredito) {
		this.sinalTotalComCredito = sinalTotalComCredito;
	}

	@Column(name = "TOTAL_COMISSOES_CREDITO")
	public BigDecimal getTotalComissoesCredito() {
		return totalComissoesCredito;
	}

	public void setTotalComissoesCredito(BigDecimal totalComissoesCredito) {
		this.totalComissoesCredito = totalComissoesCredito;
	}

	@Column(name = "NUM_OPERACOES_DEBITO")
	public Long getNumOperacoesDebito() {
		return numOperacoesDebito;
	}

	public void setNumOperacoesDebito(Long numOperacoesDebito) {
		this.numOperacoesDebito = numOperacoesDebito;
	}

	@Column(name = "TOTAL_MOVIMENTOS_DEBITO")
	public BigDecimal getTotalMovimentosDebito() {
		return totalMovimentosDebito;
	}

	public void setTotalMovimentosDebito(BigDecimal totalMovimentosDebito) {
		this.totalMovimentosDebito = totalMovimentosDebito;
	}

	@Column(name = "SINAL_TOTAL_MOV_DEBITO")
	public String getSinalTotalMovDebito() {
		return sinalTotalMovDebito;
	}

	public void setSinalTotalMovDebito(String sinalTotalMovDebito) {
		this.sinalTotalMovDebito = sinalTotalMovDebito;
	}

	@Column(name = "TOTAL_COMISSOES_DEBITO")
	public BigDecimal getTotalComissoesDebito() {
		return totalComissoesDebito;
	}

	public void setTotalComissoesDebito(BigDecimal totalComissoesDebito) {
		this.totalComissoesDebito = totalComissoesDebito;
	}

	@Column(name = "SINAL_TOTAL_COM_DEBITO")
	public String getSinalTotalComDebito() {
		return sinalTotalComDebito;
	}

	public void setSinalTotalComDebito(String sinalTotalComDebito) {
		this.sinalTotalComDebito = sinalTotalComDebito;
	}

	@Column(name = "COD_BANCO_CONTA")
	public Long getCodBancoConta() {
		return codBancoConta;
	}

	public void setCodBancoConta(Long codBancoConta) {
		this.codBancoConta = codBancoConta;
	}

	/**
	 * codBancoConta and numConta are Long, so any leading zeros in the values set are not kept
	 * once stored.
	 */
	@Column(name = "NUM_CONTA")
	public Long getNumConta() {
		return numConta;
	}

	public void setNumConta(Long numConta) {
		this.numConta = numConta;
	}
}
