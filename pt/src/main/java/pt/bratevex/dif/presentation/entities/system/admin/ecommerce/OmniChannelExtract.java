/*
 * Backs an admin page for files of payment extracts. Two AJAX grid endpoints list imported file
 * headers and their detail rows, and both decode raw codes into labels from stageMessages and turn
 * the form's filter fields into dataset filters. Importing takes two calls in a fixed order.
 * submitimportOmniChannelFileForm first puts the uploaded CSV and the optional entity code into
 * the session. importOmniChannelFileServerProcess then reads them back and runs a background
 * worker that saves one file header and one detail row for each accepted CSV line.
 */
package pt.bratevex.dif.presentation.entities.system.admin.ecommerce;

import au.com.bytecode.opencsv.CSVReader;

import com.google.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.model.IECommerceService;
import pt.bratevex.model.data.dif.OmniChannelDetail;
import pt.bratevex.model.data.dif.OmniChannelFile;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.ecommerce.PaymentException;
import pt.bratevex.dif.exception.BusinessException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterExtendedSQL;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.GenericServerProcessWorker;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.IServerProcessExecutor;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.ServerProcessResult;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.Decode;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.log.LogLevel;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;

/**
 * 
 * Omni Channel Extract
 *
 */
@StageDefinition(name = "Omni Channel Extract",
				 service = "ecommerceservice")
@View(target = "internal/admin/OmniChannelExtract.jsp")
@Callback
public class OmniChannelExtract extends AbstractPaymentBusinessDetails {

	/**
	 * Gives access to the session and the request. The import process and the form submit use it
	 * to pass the upload between calls.
	 */
	@Context
	protected IDIFContext 												context;
	
	/**
	 * Picks the file whose detail rows getOmniChannelDetail returns. When it is null that endpoint
	 * returns null, and the value -1 gets special filter handling there.
	 */
	@Parameter
	public Long 														idFile = null;

	/**
	 * Optional entity code typed on the import form. When it is non-blank, CSV rows whose entity
	 * column holds a different code are skipped, and the header totals are recomputed from the
	 * rows that were kept.
	 */
	@Parameter(linkToForm = "importOmniChannelFileForm")
	protected String													entidade;

	/**
	 * End of the import-date range. getOmniChannelExtract only applies the range when both this
	 * field and filterDataImportacaoInicio are set.
	 */
	@Parameter(linkToForm = "omniChannelExtractFilterForm", constraints = "date")
	protected Date														filterDataImportacaoFim;

	@Parameter(linkToForm = "omniChannelExtractFilterForm", constraints = "date")
	protected Date														filterDataImportacaoInicio;
	
	/**
	 * End of the transaction-date range. getOmniChannelDetail applies the range only when both
	 * this field and filterDataTransacaoInicio are non-null, so a single end alone filters
	 * nothing.
	 */
	@Parameter(linkToForm = "omniChannelDetailFilterForm", constraints = "date")
	protected Date														filterDataTransacaoFim;

	@Parameter(linkToForm = "omniChannelExtractFilterForm", constraints = "date")
	protected Date														filterDataTransacaoInicio;

	/**
	 * End of the value-date range, used together with filterDataValorInicio by
	 * getOmniChannelExtract and only when both are set.
	 */
	@Parameter(linkToForm = "omniChannelExtractFilterForm", constraints = "date")
	protected Date														filterDataValorFim;

	@Parameter(linkToForm = "omniChannelDetailFilterForm", constraints = "date")
	protected Date														filterDataValorInicio;

	/**
	 * Matched with LIKE against the file's descricaoAbrev column.
	 */
	@Parameter(linkToForm = "omniChannelExtractFilterForm")
	protected String													filterDescricao;

	/**
	 * Matched with LIKE against idFicheiro. It is kept as a String, so partial ids can be
	 * searched.
	 */
	@Parameter(linkToForm = "omniChannelExtractFilterForm")
	protected String													filterIdFicheiro;

	/**
	 * Matched with LIKE against the detail's referenciaComerciante.
	 */
	@Parameter(linkToForm = "omniChannelDetailFilterForm")
	protected String													filterRefComerciante;

	/**
	 * Matched with LIKE against the detail's refPagamento.
	 */
	@Parameter(linkToForm = "omniChannelDetailFilterForm")
	protected String													filterRefPagamento;

	/**
	 * Detail-type codes separated by a comma and a space. They become an SQL IN list over
	 * tipoDetalhe.
	 */
	@Parameter(linkToForm = "omniChannelDetailFilterForm")
	protected String													filterTipoDetalhe;

	/**
	 * Operation codes separated by a comma and a space. They become an SQL IN list over
	 * codTipoOperacao.
	 */
	@Parameter(linkToForm = "omniChannelDetailFilterForm")
	protected String													filterTipoOperacao;

	/**
	 * The uploaded CSV, required and size-limited by the parameter constraints. The submit handler
	 * copies it into the session, where the import worker reads it.
	 */
	@Parameter(linkToForm = "importOmniChannelFileForm", constraints = "required,maxfilesize=1000000")
	protected DocumentRepositoryEntry									omniChannelFile;
	
	/**
	 * The worker checks this before importing; if any parameter error was recorded, the process is
	 * marked failed without reading the file.
	 */
	@InjectParameterErrors
	protected ParameterErrors											parameterErrors;
	
	/**
	 * Supplies the file and detail datasets that back both grids and receive every insert and
	 * update made during an import.
	 */
	@Inject
	IECommerceService													eCommerceService;
	
	/**
	 * Label texts looked up by key. They fill every decode map and option list in this class.
	 */
	@InjectMessages
	Map<String,String>													stageMessages;
	
	/**
	 * Builds the detail grid. It adds all entity fields, decoded type labels, a formatted
	 * transaction date and any calculated fields registered by plug-ins, then adds one filter for
	 * each filter field that is set.
	 */
	@OnAJAX("omniChannelDetail")
	public IJSONResponse getOmniChannelDetail() {
		
		if (idFile != null) {
			
			// The response wraps the detail dataset and exposes every field in
			// OmniChannelDetail.Fields.
			JSONResponseDataSetGrid<OmniChannelDetail> response = new JSONResponseDataSetGrid<OmniChannelDetail>(eCommerceService.getOmniChannelDetailDataSet());
			response.addFields(OmniChannelDetail.Fields.values());
			
			// The Decode helpers map raw codes to labels, using the same maps that feed the filter
			// option lists, so grid text and dropdown text match.
			response.addCalculatedField("tipoDetalheCalc", 	   new Decode("tipoDetalhe", getTiposDetalhe()));
			response.addCalculatedField("tipoOperacaoCalc", new Decode("codTipoOperacao", getTiposOperacao()));
			
			
			// Sorting on this column uses the raw dataHoraTransaccao string, which has the year
			// first and so sorts in date order, rather than the day-first display text.
			response.addCalculatedField("dataTransacaoCalc", 	new AbstractCalcField() {
				@Override
				public String getOrderByField() {
					return "dataHoraTransaccao";
				}
	
				@Override
				public String getValue(Object record, String calcFieldID) {
					OmniChannelDetail detail = (OmniChannelDetail) record;
					
					// An empty or null timestamp shows as a blank cell, which avoids slicing it.
					if (StringUtils.isEmpty(detail.getDataHoraTransaccao())) {
						return "";
					}
		
					// Expects at least twelve characters laid out as YYYYMMDDhhmm and rearranges
					// them, so "YYYYMMDDhhmm..." becomes "DD/MM/YYYY hh:mm". A shorter string
					// throws StringIndexOutOfBoundsException.
					String data = detail.getDataHoraTransaccao().toString();
					return data.substring(6, 8)+"/"+data.substring(4, 6)+"/"+data.substring(0, 4) + " "+data.substring(8,10)+":"+data.substring(10,12);
				}
			});
					

			// Every registered IPaymentBusinessDetailsCalcField implementation adds one calculated
			// field for each name it reports, and that same object computes all of those fields. A
			// null or empty registry result adds nothing.
			List<IPaymentBusinessDetailsCalcField> paymentBusinessDetailsCalcFieldsImpl = DIFIoCRegistry.getRegistry().getImplementations(IPaymentBusinessDetailsCalcField.class);
			if (paymentBusinessDetailsCalcFieldsImpl != null && paymentBusinessDetailsCalcFieldsImpl.size() > 0) {
				for (IPaymentBusinessDetailsCalcField paymentBusinessDetailsCalcField : paymentBusinessDetailsCalcFieldsImpl) {
					if (paymentBusinessDetailsCalcField != null && paymentBusinessDetailsCalcField.getFields().size() > 0) {
						for (String field : paymentBusinessDetailsCalcField.getFields()) {
							response.addCalculatedField(field, paymentBusinessDetailsCalcField);
						}
					}
				}
			}		
			
			// For id -1, the file filter is added only when none of the detail filters is set, so
			// any detail filter searches detail rows across all files. With no filter set, the
			// grid stays restricted to file id -1.
			if (Long.toString(idFile).equals("-1")) {
				
				if (filterDataTransacaoInicio == null && filterDataTransacaoFim == null && filterRefComerciante == null && filterRefPagamento == null &&
					filterTipoDetalhe == null && filterTipoOperacao == null) {
					response.addFilter(new Filter(OmniChannelDetail.FK().omniChannelFile().ID(), FilterType.EQUALS, idFile.toString()));
				}
				
			}
			else {
				// Any other id always restricts the rows to that single file, and the filters
				// below narrow further within it.
				response.addFilter(new Filter(OmniChannelDetail.FK().omniChannelFile().ID(), FilterType.EQUALS, idFile.toString()));
			}
			
			// The first eight characters of the transaction timestamp are parsed as yyyymmdd and
			// compared inclusively against both ends. The SQL parses the bounds with mask
			// 'dd-mm-yyyy', so the DateUtils output must have that shape.
			if (filterDataTransacaoInicio != null && filterDataTransacaoFim != null) {
					
				String dataInicio	= DateUtils.simpleDateToString(filterDataTransacaoInicio);
				String dataFim		= DateUtils.simpleDateToString(filterDataTransacaoFim);
				
				StringBuffer filtro = new StringBuffer();
				
				filtro.append("(to_date(substr({data}, 1, 8), 'yyyymmdd') between to_date('"+dataInicio+"', 'dd-mm-yyyy')\n");
				filtro.append("                                               and to_date('"+dataFim+"', 'dd-mm-yyyy'))\n");
			    
			    // The name pair binds the {data} placeholder in the SQL text to the
			    // dataHoraTransaccao entity field.
			    response.addFilter(new FilterExtendedSQL(filtro.toString(), new String[] {"data", "dataHoraTransaccao"}));
				
			}
			
			// Whether LIKE adds wildcards around the value is decided by the Filter class, not
			// here.
			if (filterRefComerciante != null) {
				
				response.addFilter(new Filter("referenciaComerciante", FilterType.LIKE, filterRefComerciante));
			}

			if (filterRefPagamento != null) {
				
				response.addFilter(new Filter("refPagamento", FilterType.LIKE, filterRefPagamento));
			}

			// Splitting happens only on ", ". For example, "1, 3" becomes {tipoDetalhe} in ('1',
			// '3'), while "1,3" stays the single literal '1,3'.
			if (filterTipoDetalhe != null) {
				
				// Quotes are doubled so the values stay SQL literals
				String cFiltro = "{tipoDetalhe} in ('"+filterTipoDetalhe.replace("'", "''").replace(", ", "', '")+"')";
				// Here the placeholder name and the entity field are both tipoDetalhe.
				response.addFilter(new FilterExtendedSQL(cFiltro, new String[] {"tipoDetalhe", "tipoDetalhe"}));
				
			}

			// Built the same way as the detail-type list, but the {tipoOperacao} placeholder is
			// bound to the codTipoOperacao field.
			if (filterTipoOperacao != null) {
				
				// Quotes are doubled so the values stay SQL literals
				String cFiltro = "{tipoOperacao} in ('"+filterTipoOperacao.replace("'", "''").replace(", ", "', '")+"')";
				response.addFilter(new FilterExtendedSQL(cFiltro, new String[] {"tipoOperacao", "codTipoOperacao"}));
				
			}
			
			return response;
		}
		
		// Without an idFile no grid is built at all, and the caller receives null.
		return null;
	}

	/**
	 * Builds the grid of imported file headers. It decodes the application, entity type and
	 * aggregation codes, formats the value date, applies the date and text filters, and always
	 * sorts the newest imports first.
	 */
	@OnAJAX("omniChannelExtract")
	public IJSONResponse getOmniChannelExtract() throws PaymentException {
		
		JSONResponseDataSetGrid<OmniChannelFile> response = new JSONResponseDataSetGrid<OmniChannelFile>(eCommerceService.getOmniChannelFileDataSet());
		response.addFields(OmniChannelFile.Fields.values());
		
		// Maps single-letter application codes to message labels. A code missing from the map is
		// left for Decode to handle.
		Map<String,String> aplicacoes = new HashMap<String,String>();
		aplicacoes.put("B", stageMessages.get("aplicacaoB"));
		aplicacoes.put("C", stageMessages.get("aplicacaoC"));
		aplicacoes.put("D", stageMessages.get("aplicacaoD"));
		aplicacoes.put("E", stageMessages.get("aplicacaoE"));
		aplicacoes.put("H", stageMessages.get("aplicacaoH"));
		aplicacoes.put("I", stageMessages.get("aplicacaoI"));
		aplicacoes.put("K", stageMessages.get("aplicacaoK"));
		aplicacoes.put("Y", stageMessages.get("aplicacaoY"));
		aplicacoes.put("L", stageMessages.get("aplicacaoL"));
		aplicacoes.put("M", stageMessages.get("aplicacaoM"));
		aplicacoes.put("O", stageMessages.get("aplicacaoO"));
		aplicacoes.put("P", stageMessages.get("aplicacaoP"));
		aplicacoes.put("Q", stageMessages.get("aplicacaoQ"));
		aplicacoes.put("R", stageMessages.get("aplicacaoR"));
		aplicacoes.put("S", stageMessages.get("aplicacaoS"));
		aplicacoes.put("T", stageMessages.get("aplicacaoT"));
		
		response.addCalculatedField("aplicacaoCalc", 	new Decode("aplicacao", aplicacoes));
		
		// Maps single-letter entity-type codes to labels for the tipoEntidadeCalc column.
		Map<String,String> tiposEntidade = new HashMap<String,String>();
		
		tiposEntidade.put("B", stageMessages.get("tipoEntidadeB"));
		tiposEntidade.put("I", stageMessages.get("tipoEntidadeI"));
		tiposEntidade.put("E", stageMessages.get("tipoEntidadeE"));
		tiposEntidade.put("P", stageMessages.get("tipoEntidadeP"));
		
		response.addCalculatedField("tipoEntidadeCalc", new Decode("tipoEntidade", tiposEntidade));

		// Maps the aggregation digits "0" to "2" to labels. The keys are strings because
		// tipoAgregacaoFich is stored as text.
		Map<String,String> tiposAgregacao = new HashMap<String,String>();
		
		tiposAgregacao.put("0", stageMessages.get("tipoAgregacaoFichDesc0"));
		tiposAgregacao.put("1", stageMessages.get("tipoAgregacaoFichDesc1"));
		tiposAgregacao.put("2", stageMessages.get("tipoAgregacaoFichDesc2"));
		
		response.addCalculatedField("tipoAgregacaoCalc", new Decode("tipoAgregacaoFich", tiposAgregacao));
		
		// dataValor is stored as a number in YYYYMMDD form. Its string is cut up so that YYYYMMDD
		// becomes DD/MM/YYYY, while sorting still uses the numeric column.
		response.addCalculatedField("dataValorCalc", 	new AbstractCalcField() {
			@Override
			public String getOrderByField() {
				return "dataValor";
			}

			@Override
			public String getValue(Object record, String calcFieldID) {
				OmniChannelFile file = (OmniChannelFile) record;
				
				// A null value date is shown as a blank cell instead of causing a
				// NullPointerException on toString.
				if (file.getDataValor() == null) {
					return "";
				}
	
				String data = file.getDataValor().toString();
				return data.substring(6, 8)+"/"+data.substring(4, 6)+"/"+data.substring(0, 4);
			}
		});
		
		// The import date is a real date column, so {data} is compared directly between the two
		// parsed bounds without any conversion.
		if (filterDataImportacaoInicio != null && filterDataImportacaoFim != null) {
			
			String dataInicio	= DateUtils.simpleDateToString(filterDataImportacaoInicio);
			String dataFim		= DateUtils.simpleDateToString(filterDataImportacaoFim);
			
			StringBuffer filtro = new StringBuffer();
			filtro.append("({data} between to_date('"+dataInicio+"', 'dd-mm-yyyy')\n");
			filtro.append("            and to_date('"+dataFim+"', 'dd-mm-yyyy'))\n");
		    
		    response.addFilter(new FilterExtendedSQL(filtro.toString(), new String[] {"data", "dataImportacao"}));
			
		}
		
		// The value date is numeric YYYYMMDD, so it is first converted with to_date and mask
		// 'yyyymmdd' before the inclusive range comparison.
		if (filterDataValorInicio != null && filterDataValorFim != null) {
			
			String dataInicio	= DateUtils.simpleDateToString(filterDataValorInicio);
			String dataFim		= DateUtils.simpleDateToString(filterDataValorFim);
			
			StringBuffer filtro = new StringBuffer();
			filtro.append("(to_date({data}, 'yyyymmdd') between to_date('"+dataInicio+"', 'dd-mm-yyyy')\n");
			filtro.append("                                       and to_date('"+dataFim+"', 'dd-mm-yyyy'))\n");
		    
		    response.addFilter(new FilterExtendedSQL(filtro.toString(), new String[] {"data", "dataValor"}));
			
		}

		if (filterIdFicheiro != null) {
			
			response.addFilter(new Filter("idFicheiro", FilterType.LIKE, filterIdFicheiro));
		}

		if (filterDescricao != null) {
			
			response.addFilter(new Filter("descricaoAbrev", FilterType.LIKE, filterDescricao));
		}
		
		// This sort is always applied, ahead of any sort the user picks, so the latest import
		// appears first.
		response.addMandatorySort(new Sort(SortMode.DESCENDING, "dataImportacao"));
		
		response.setHandleRESTActions(true, false, false, true, new String[] {""});
		
		return response;
		
	}
	
	/**
	 * Turns the detail-type map into code and label options for a dropdown. The order follows
	 * HashMap iteration, not the order in which the keys were put.
	 */
	public List<Option<String>> getOpcoesTiposDetalhe() {
		
		List<Option<String>> result = new ArrayList<Option<String>>();
		for (Map.Entry<String,String> tipo : getTiposDetalhe().entrySet()) {
			result.add(new Option<String>(tipo.getKey(), tipo.getValue()));
		}
		
		return result;
	}

	/**
	 * Same conversion for operation codes; the option order is again the HashMap's iteration
	 * order.
	 */
	public List<Option<String>> getOpcoesTiposOperacao() {
		
		List<Option<String>> result = new ArrayList<Option<String>>();
		for (Map.Entry<String,String> tipo : getTiposOperacao().entrySet()) {
			result.add(new Option<String>(tipo.getKey(), tipo.getValue()));
		}
		
		return result;
	}

	/**
	 * Builds a fresh map on each call. Both the grid Decode and the option list use it, so the
	 * codes "1", "2" and "3" always carry the same labels in both places.
	 */
	public Map<String, String> getTiposDetalhe() {
		
		Map<String,String> tiposDetalhe = new HashMap<String,String>();
		
		tiposDetalhe.put("1", stageMessages.get("tipoDetalhe1"));
		tiposDetalhe.put("2", stageMessages.get("tipoDetalhe2"));
		tiposDetalhe.put("3", stageMessages.get("tipoDetalhe3"));
		
		return tiposDetalhe;
	}

	/**
	 * The keys are three-character strings with their leading zeros kept. They must match the
	 * stored codTipoOperacao text exactly for Decode and the IN filter to work.
	 */
	public Map<String, String> getTiposOperacao() {
		
		Map<String,String> tiposOperacao = new HashMap<String,String>();
		
		tiposOperacao.put("009", stageMessages.get("codTipoOperacao009"));
		tiposOperacao.put("010", stageMessages.get("codTipoOperacao010"));
		tiposOperacao.put("011", stageMessages.get("codTipoOperacao011"));
		tiposOperacao.put("015", stageMessages.get("codTipoOperacao015"));
		tiposOperacao.put("016", stageMessages.get("codTipoOperacao016"));
		tiposOperacao.put("017", stageMessages.get("codTipoOperacao017"));
		tiposOperacao.put("018", stageMessages.get("codTipoOperacao018"));
		tiposOperacao.put("019", stageMessages.get("codTipoOperacao019"));
		tiposOperacao.put("025", stageMessages.get("codTipoOperacao025"));
		tiposOperacao.put("026", stageMessages.get("codTipoOperacao026"));
		tiposOperacao.put("027", stageMessages.get("codTipoOperacao027"));
		tiposOperacao.put("065", stageMessages.get("codTipoOperacao065"));
		tiposOperacao.put("066", stageMessages.get("codTipoOperacao066"));
		tiposOperacao.put("067", stageMessages.get("codTipoOperacao067"));
		tiposOperacao.put("068", stageMessages.get("codTipoOperacao068"));
		tiposOperacao.put("069", stageMessages.get("codTipoOperacao069"));
		tiposOperacao.put("075", stageMessages.get("codTipoOperacao075"));
		tiposOperacao.put("076", stageMessages.get("codTipoOperacao076"));
		tiposOperacao.put("077", stageMessages.get("codTipoOperacao077"));
		tiposOperacao.put("086", stageMessages.get("codTipoOperacao086"));
		tiposOperacao.put("094", stageMessages.get("codTipoOperacao094"));
		tiposOperacao.put("096", stageMessages.get("codTipoOperacao096"));
		tiposOperacao.put("0A9", stageMessages.get("codTipoOperacao0A9"));
		tiposOperacao.put("0P0", stageMessages.get("codTipoOperacao0P0"));
		tiposOperacao.put("ARP", stageMessages.get("codTipoOperacaoARP"));
		tiposOperacao.put("GRP", stageMessages.get("codTipoOperacaoGRP"));
		
		return tiposOperacao;
	}
	
	/**
	 * Starts or polls the import worker stored under the session key
	 * "importOmniChannelFileServerProcess". The first call gathers the request parameters plus the
	 * file and entity saved by submitimportOmniChannelFileForm; later calls pass an empty map and
	 * get the worker's current result.
	 */
	@OnAJAX("importOmniChannelFileServerProcess")
	public ServerProcessResult importOmniChannelFileServerProcess() {
		HashMap<String, Object> paramsForProcess = new HashMap<String, Object>();
		
		// Parameters are only collected when no attribute exists yet under the same key that is
		// passed to getInstance below, so polling does not restart the import.
		if (context.getSession().getAttribute("importOmniChannelFileServerProcess") == null) {
			paramsForProcess.putAll(context.getRequest().getParameters());
			paramsForProcess.put("omniChannelFile", 		context.getSession().getAttribute("omniChannelFile"));
			paramsForProcess.put("entidade",		 		context.getSession().getAttribute("entidade"));
		}
		// The anonymous executor runs the import. getResultAndCleanupAfterFinish returns the
		// progress or the final result to the AJAX caller.
		return GenericServerProcessWorker.getInstance(new IServerProcessExecutor() {
			
			@Override
			public void execute(GenericServerProcessWorker worker,
					Map<String, Object> params, String language) {
				
				// Validation errors on the form, such as a missing file or one over the size
				// limit, fail the process at once without reading anything.
				if (!parameterErrors.hasErrors()) {
					try {
						// These values come from params, which were filled from the session on the
						// first call, not from the stage fields.
						DocumentRepositoryEntry importOmniChannelFile	= (DocumentRepositoryEntry) params.get("omniChannelFile");
						String entidade									= (String) params.get("entidade");
						
						// InputStreamReader is built without a charset here, so the bytes are
						// decoded with the platform default encoding.
						ByteArrayInputStream byteArrayInputStrem = new ByteArrayInputStream(importOmniChannelFile.getBytes());
						CSVReader reader = new CSVReader(new InputStreamReader(byteArrayInputStrem));
						
						List<String[]> dataList = null;
						
						try {
							// readAll loads the whole CSV into memory. Row 0 is the column header,
							// and every later row is one detail line.
							dataList = reader.readAll();
							reader.close();
						} catch (IOException e) {
							new BusinessException(stageMessages.get("importOmniChannelFileCSVError"), e).log(LogLevel.ERROR);
						}
						
						// The total includes the header row, so progress runs from 1 to total with
						// the header counted as one step.
						Integer total = dataList.size();
						worker.setTotal(total);
						
						// The layout is detected from the header. If the column at CODENTIDADE
						// does not read "Cod_entidade" (ignoring case), every position below
						// switches to its _ALT index.
						String[] header 				= dataList.get(0);
						Boolean useAlternative			= (!header[OmniChannelFieldsFilePosition.CODENTIDADE].equalsIgnoreCase("Cod_entidade"));
						
						// One header record is created per import, from the first accepted data
						// row, and every detail row is linked to it.
						OmniChannelFile 	omniChannelFile 	= null;
						OmniChannelDetail 	omniChannelDetail 	= null;
						
						// These running sums are only used when an entity filter is given; they
						// later replace the header's file-level totals.
						Long numRegistos					= new Long(0);
						Long numOperacoesCredito			= new Long(0);
						BigDecimal totalMovimentosCredito	= new BigDecimal(0);
						BigDecimal totComCredito			= new BigDecimal(0);
						
						Long numOperacoesDebito				= new Long(0);
						BigDecimal totalMovimentosDebito	= new BigDecimal(0);
						BigDecimal totalComissoesDebito		= new BigDecimal(0);
						
						boolean createdHeader				= false;
						String entidadeFicheiro 			= null;
						
						// count is the row index. It skips the header at 0 and drives the progress
						// notifications.
						int count = 0;
						for (String[] data : dataList) {
							if (count > 0) {
								int posEntidade;
								
								if (!useAlternative) {
									posEntidade = OmniChannelFieldsFilePosition.CODENTIDADE;
								} else{
									posEntidade = OmniChannelFieldsFilePosition.CODENTIDADE_ALT;
								} 
								
								// The entity is read once per row. If the cell is empty,
								// entidadeFicheiro keeps the previous row's value, so a blank
								// entity inherits the last code seen.
								if (getLongValueOnNull(data,  posEntidade) != null) {
									entidadeFicheiro = getLongValueOnNull(data, posEntidade).toString();
								}
								
								// The header is built from the first data row that passes the
								// entity check. For example, with entidade "123" and rows for 456,
								// 123, 123, the second row supplies the header and the first row
								// is skipped entirely.
								if (!createdHeader) {
									boolean createHeader = true;
									/*
									 * If the entity exists then check to see if current data matches the current entity, if not don't create the header
									 */
									if (StringUtils.isNotBlank(entidade) && StringUtils.isNotBlank(entidadeFicheiro) && !entidade.equals(entidadeFicheiro)) {
										createHeader = false;
									}
									if (createHeader) {
										createdHeader = true;
										// The import timestamp is the moment this row is
										// processed. The other header fields repeat on every row
										// and are taken from this first accepted one.
										Date dataImportacao = new Date();
										
										omniChannelFile = new OmniChannelFile();
										
										omniChannelFile.setDataImportacao(dataImportacao);
										omniChannelFile.setNomeFicheiroImportado(importOmniChannelFile.getFileName());
										omniChannelFile.setAplicacao(getStringValueOnNull(data, OmniChannelFieldsFilePosition.APLICACAO));
										omniChannelFile.setDescricaoAbrev(getStringValueOnNull(data, OmniChannelFieldsFilePosition.DESCRICAOABREV));
										omniChannelFile.setNumExtratoCom(getLongValueOnNull(data, OmniChannelFieldsFilePosition.NUMEXTRATOCOM));
										omniChannelFile.setNomeFicheiro(getStringValueOnNull(data, OmniChannelFieldsFilePosition.NOMEFICHEIRO));
										omniChannelFile.setVersaoFicheiro(getLongValueOnNull(data, OmniChannelFieldsFilePosition.VERSAOFICHEIRO));
										omniChannelFile.setTipoEntidade(getStringValueOnNull(data, OmniChannelFieldsFilePosition.TIPOENTIDADE));
										omniChannelFile.setTipoAgregacaoFich(getStringValueOnNull(data, OmniChannelFieldsFilePosition.TIPOAGREGACAOFICH));
										omniChannelFile.setCodBanco(getLongValueOnNull(data, OmniChannelFieldsFilePosition.CODBANCO));
										omniChannelFile.setCentroProcessamento(getLongValueOnNull(data, OmniChannelFieldsFilePosition.CENTROPROCESSAMENTO));
										omniChannelFile.setComercianteNum(getLongValueOnNull(data, OmniChannelFieldsFilePosition.COMERCIANTENUM));
										omniChannelFile.setIdFicheiro(getLongValueOnNull(data, OmniChannelFieldsFilePosition.IDFICHEIRO));
										omniChannelFile.setIdFicheiroAnterior(getLongValueOnNull(data, OmniChannelFieldsFilePosition.IDFICHEIROANTERIOR));
										omniChannelFile.setDataValor(getLongValueOnNull(data, OmniChannelFieldsFilePosition.DATAVALOR));
										omniChannelFile.setDataHoraProcessam(getStringValueOnNull(data, OmniChannelFieldsFilePosition.DATAHORAPROCESSAM));
										omniChannelFile.setCodMoeda(getLongValueOnNull(data, OmniChannelFieldsFilePosition.CODMOEDA));
										omniChannelFile.setEmail(getStringValueOnNull(data, OmniChannelFieldsFilePosition.EMAIL));
										//If not alternative file it means we have more columns
										if (!useAlternative) {
											// These columns hold the file's own totals and signs.
											// When an entity filter is given, the update after the
											// loop overwrites some of them.
											omniChannelFile.setNumRegistos(getLongValueOnNull(data, OmniChannelFieldsFilePosition.NUMREGISTOS));
											omniChannelFile.setNumOperacoesCredito(getLongValueOnNull(data, OmniChannelFieldsFilePosition.NUMOPERACOESCREDITO));
											omniChannelFile.setTotalMovimentosCredito(getBigDecimalValueOnNull(data, OmniChannelFieldsFilePosition.TOTALMOVIMENTOSCREDITO, true));
											omniChannelFile.setSinalTotalMovCredito(getStringValueOnNull(data, OmniChannelFieldsFilePosition.SINALTOTALMOVCREDITO));
											omniChannelFile.setTotalComissoesCredito(getBigDecimalValueOnNull(data, OmniChannelFieldsFilePosition.TOTALCOMISSOESCREDITO, true));
											omniChannelFile.setSinalTotalComCredito(getStringValueOnNull(data, OmniChannelFieldsFilePosition.SINALTOTALCOMCREDITO));
											omniChannelFile.setNumOperacoesDebito(getLongValueOnNull(data, OmniChannelFieldsFilePosition.NUMOPERACOESDEBITO));
											omniChannelFile.setTotalMovimentosDebito(getBigDecimalValueOnNull(data, OmniChannelFieldsFilePosition.TOTALMOVIMENTOSDEBITO, true));
											omniChannelFile.setSinalTotalMovDebito(getStringValueOnNull(data, OmniChannelFieldsFilePosition.SINALTOTALMOVDEBITO));
											omniChannelFile.setTotalComissoesDebito(getBigDecimalValueOnNull(data, OmniChannelFieldsFilePosition.TOTALCOMISSOESDEBITO, true));
											omniChannelFile.setSinalTotalComDebito(getStringValueOnNull(data, OmniChannelFieldsFilePosition.SINALTOTALCOMDEBITO));
											omniChannelFile.setCodBancoConta(getLongValueOnNull(data, OmniChannelFieldsFilePosition.CODBANCOCONTA));
											omniChannelFile.setNumConta(getLongValueOnNull(data, OmniChannelFieldsFilePosition.NUMCONTA));
										} else{
											omniChannelFile.setNumRegistos(getLongValueOnNull(data, OmniChannelFieldsFilePosition.NUMREGISTOS_ALT));
											omniChannelFile.setNumOperacoesCredito(getLongValueOnNull(data, OmniChannelFieldsFilePosition.NUMOPERACOESCREDITO_ALT));
											omniChannelFile.setTotalMovimentosCredito(getBigDecimalValueOnNull(data, OmniChannelFieldsFilePosition.TOTALMOVIMENTOSCREDITO_ALT, true));
											omniChannelFile.setSinalTotalMovCredito(getStringValueOnNull(data, OmniChannelFieldsFilePosition.SINALTOTALMOVCREDITO_ALT));
											omniChannelFile.setTotalComissoesCredito(getBigDecimalValueOnNull(data, OmniChannelFieldsFilePosition.TOTALCOMISSOESCREDITO_ALT, true));
											omniChannelFile.setSinalTotalComCredito(getStringValueOnNull(data, OmniChannelFieldsFilePosition.SINALTOTALCOMCREDITO_ALT));
											omniChannelFile.setNumOperacoesDebito(getLongValueOnNull(data, OmniChannelFieldsFilePosition.NUMOPERACOESDEBITO_ALT));
											omniChannelFile.setTotalMovimentosDebito(getBigDecimalValueOnNull(data, OmniChannelFieldsFilePosition.TOTALMOVIMENTOSDEBITO_ALT, true));
											omniChannelFile.setSinalTotalMovDebito(getStringValueOnNull(data, OmniChannelFieldsFilePosition.SINALTOTALMOVDEBITO_ALT));
											omniChannelFile.setTotalComissoesDebito(getBigDecimalValueOnNull(data, OmniChannelFieldsFilePosition.TOTALCOMISSOESDEBITO_ALT, true));
											omniChannelFile.setSinalTotalComDebito(getStringValueOnNull(data, OmniChannelFieldsFilePosition.SINALTOTALCOMDEBITO_ALT));
											omniChannelFile.setCodBancoConta(getLongValueOnNull(data, OmniChannelFieldsFilePosition.CODBANCOCONTA_ALT));
											omniChannelFile.setNumConta(getLongValueOnNull(data, OmniChannelFieldsFilePosition.NUMCONTA_ALT));
										}
										// insert returns the stored instance, and it is reassigned
										// so the details below link to the persisted header.
										omniChannelFile = eCommerceService.getOmniChannelFileDataSet().insert(omniChannelFile);
									}
								}
								
								// The same entity test runs on every row. A row is imported only
								// when the filter is blank, the row's entity is blank, or the two
								// codes are equal.
								boolean importDetail = true;
								/*
								 * If the entity exists then check to see if current data matches the current entity, if not don't import the detail
								 */
								if (StringUtils.isNotBlank(entidade) && StringUtils.isNotBlank(entidadeFicheiro) && !entidade.equals(entidadeFicheiro)) {
									importDetail = false;
								}
								
								if (importDetail) {
									// Each accepted row becomes its own detail record pointing at
									// the single header, and it is inserted right after its fields
									// are filled.
									omniChannelDetail = new OmniChannelDetail();
									omniChannelDetail.setOmniChannelFile(omniChannelFile);
									
									omniChannelDetail.setTipoDetalhe(getStringValueOnNull(data, OmniChannelFieldsFilePosition.TIPODETALHE));
									omniChannelDetail.setEstabelecimento(getLongValueOnNull(data, OmniChannelFieldsFilePosition.ESTABELECIMENTO));
									omniChannelDetail.setNomeEstabelecimento(getStringValueOnNull(data, OmniChannelFieldsFilePosition.NOMEESTABELECIMENTO));
									omniChannelDetail.setIdTerminal(getStringValueOnNull(data, OmniChannelFieldsFilePosition.IDTERMINAL));
									omniChannelDetail.setTipoTerminal(getStringValueOnNull(data, OmniChannelFieldsFilePosition.TIPOTERMINAL));
									omniChannelDetail.setMarcaModeloTerminal(getStringValueOnNull(data, OmniChannelFieldsFilePosition.MARCAMODELOTERMINAL));
									omniChannelDetail.setDataFecho(getLongValueOnNull(data, OmniChannelFieldsFilePosition.DATAFECHO));
									omniChannelDetail.setHoraFecho(getLongValueOnNull(data, OmniChannelFieldsFilePosition.HORAFECHO));
									omniChannelDetail.setPeriodoContab(getLongValueOnNull(data, OmniChannelFieldsFilePosition.PERIODOCONTAB));
									omniChannelDetail.setNumRegistoLocal(getLongValueOnNull(data, OmniChannelFieldsFilePosition.NUMREGISTOLOCAL));
									omniChannelDetail.setIdLogMsgOrigem(getLongValueOnNull(data, OmniChannelFieldsFilePosition.IDLOGMSGORIGEM));
									omniChannelDetail.setNumRegMsgOrigem(getLongValueOnNull(data, OmniChannelFieldsFilePosition.NUMREGMSGORIGEM));
									omniChannelDetail.setNumAutorizacao(getStringValueOnNull(data, OmniChannelFieldsFilePosition.NUMAUTORIZACAO));
									omniChannelDetail.setNumProdFin(getStringValueOnNull(data, OmniChannelFieldsFilePosition.NUMPRODFIN));
									omniChannelDetail.setCodAcordo(getStringValueOnNull(data, OmniChannelFieldsFilePosition.CODACORDO));
									omniChannelDetail.setCodTipoOperacao(getStringValueOnNull(data, OmniChannelFieldsFilePosition.CODTIPOOPERACAO));
									// The timestamp is kept as text. The detail grid later slices
									// it as YYYYMMDDhhmm.
									omniChannelDetail.setDataHoraTransaccao(getStringValueOnNull(data, OmniChannelFieldsFilePosition.DATAHORATRANSACCAO));
									//If not alternative file it means we have more columns
									if (!useAlternative) {
										omniChannelDetail.setCodEntidade(getLongValueOnNull(data, OmniChannelFieldsFilePosition.CODENTIDADE));
										omniChannelDetail.setRefPagamento(getLongValueOnNull(data, OmniChannelFieldsFilePosition.REFPAGAMENTO));
										omniChannelDetail.setMontantePagServ(getBigDecimalValueOnNull(data, OmniChannelFieldsFilePosition.MONTANTEPAGSERV, true));
										omniChannelDetail.setImportancia(getBigDecimalValueOnNull(data, OmniChannelFieldsFilePosition.IMPORTANCIA, true));
										omniChannelDetail.setSinalMontante(getStringValueOnNull(data, OmniChannelFieldsFilePosition.SINALMONTANTE));
										omniChannelDetail.setCodMoedaMontante(getLongValueOnNull(data, OmniChannelFieldsFilePosition.CODMOEDAMONTANTE));
										omniChannelDetail.setTxServicoComerciante(getBigDecimalValueOnNull(data, OmniChannelFieldsFilePosition.TXSERVICOCOMERCIANTE, true));
										omniChannelDetail.setSinalTxServico(getStringValueOnNull(data, OmniChannelFieldsFilePosition.SINALTXSERVICO));
										omniChannelDetail.setMontanteLiquido(getBigDecimalValueOnNull(data, OmniChannelFieldsFilePosition.MONTANTELIQUIDO, true));
										omniChannelDetail.setSinalMontLiquido(getStringValueOnNull(data, OmniChannelFieldsFilePosition.SINALMONTLIQUIDO));
										omniChannelDetail.setMontanteAuxIf(getLongValueOnNull(data, OmniChannelFieldsFilePosition.MONTANTEAUXIF));
										omniChannelDetail.setTaxaConversao(getLongValueOnNull(data, OmniChannelFieldsFilePosition.TAXACONVERSAO));
										omniChannelDetail.setSiglaComercianteAcq(getStringValueOnNull(data, OmniChannelFieldsFilePosition.SIGLACOMERCIANTEACQ));
										omniChannelDetail.setSiglaComercianteBac(getStringValueOnNull(data, OmniChannelFieldsFilePosition.SIGLACOMERCIANTEBAC));
										omniChannelDetail.setReferenciaComerciante(getStringValueOnNull(data, OmniChannelFieldsFilePosition.REFERENCIACOMERCIANTE));
										omniChannelDetail.setTipoPos(getStringValueOnNull(data, OmniChannelFieldsFilePosition.TIPOPOS));
										omniChannelDetail.setTipoSelecaoDcc(getLongValueOnNull(data, OmniChannelFieldsFilePosition.TIPOSELECAODCC));
										omniChannelDetail.setTipoSelecaoDcc(getLongValueOnNull(data, OmniChannelFieldsFilePosition.TIPOSELECAODCC));
										omniChannelDetail.setMontanteAuxDcc(getLongValueOnNull(data, OmniChannelFieldsFilePosition.MONTANTEAUXDCC));
										omniChannelDetail.setSinalMontAuxDcc(getStringValueOnNull(data, OmniChannelFieldsFilePosition.SINALMONTAUXDCC));
										omniChannelDetail.setMontanteAuxDesc(getLongValueOnNull(data, OmniChannelFieldsFilePosition.MONTANTEAUXDESC));
										omniChannelDetail.setSinalMontAuxDesc(getStringValueOnNull(data, OmniChannelFieldsFilePosition.SINALMONTAUXDESC));
										omniChannelDetail.setMontanteAuxCms(getLongValueOnNull(data, OmniChannelFieldsFilePosition.MONTANTEAUXCMS));
										omniChannelDetail.setSinalMontAuxCms(getStringValueOnNull(data, OmniChannelFieldsFilePosition.SINALMONTAUXCMS));
										omniChannelDetail.setDadosAdicionaisPagto(getStringValueOnNull(data, OmniChannelFieldsFilePosition.DADOSADICIONAISPAGTO));
										omniChannelDetail.setIndAcordo(getLongValueOnNull(data, OmniChannelFieldsFilePosition.INDACORDO));
										omniChannelDetail.setDataDiferTsc(getLongValueOnNull(data, OmniChannelFieldsFilePosition.DATADIFERTSC));
									}else{
										omniChannelDetail.setCodEntidade(getLongValueOnNull(data, OmniChannelFieldsFilePosition.CODENTIDADE_ALT));
										omniChannelDetail.setRefPagamento(getLongValueOnNull(data, OmniChannelFieldsFilePosition.REFPAGAMENTO_ALT));
										omniChannelDetail.setMontantePagServ(getBigDecimalValueOnNull(data, OmniChannelFieldsFilePosition.MONTANTEPAGSERV_ALT, true));
										omniChannelDetail.setImportancia(getBigDecimalValueOnNull(data, OmniChannelFieldsFilePosition.IMPORTANCIA_ALT, true));
										omniChannelDetail.setSinalMontante(getStringValueOnNull(data, OmniChannelFieldsFilePosition.SINALMONTANTE_ALT));
										omniChannelDetail.setCodMoedaMontante(getLongValueOnNull(data, OmniChannelFieldsFilePosition.CODMOEDAMONTANTE_ALT));
										omniChannelDetail.setTxServicoComerciante(getBigDecimalValueOnNull(data, OmniChannelFieldsFilePosition.TXSERVICOCOMERCIANTE_ALT, true));
										omniChannelDetail.setSinalTxServico(getStringValueOnNull(data, OmniChannelFieldsFilePosition.SINALTXSERVICO_ALT));
										omniChannelDetail.setMontanteLiquido(getBigDecimalValueOnNull(data, OmniChannelFieldsFilePosition.MONTANTELIQUIDO_ALT, true));
										omniChannelDetail.setSinalMontLiquido(getStringValueOnNull(data, OmniChannelFieldsFilePosition.SINALMONTLIQUIDO_ALT));
										omniChannelDetail.setMontanteAuxIf(getLongValueOnNull(data, OmniChannelFieldsFilePosition.MONTANTEAUXIF_ALT));
										omniChannelDetail.setTaxaConversao(getLongValueOnNull(data, OmniChannelFieldsFilePosition.TAXACONVERSAO_ALT));
										omniChannelDetail.setSiglaComercianteAcq(getStringValueOnNull(data, OmniChannelFieldsFilePosition.SIGLACOMERCIANTEACQ_ALT));
										omniChannelDetail.setSiglaComercianteBac(getStringValueOnNull(data, OmniChannelFieldsFilePosition.SIGLACOMERCIANTEBAC_ALT));
										omniChannelDetail.setReferenciaComerciante(getStringValueOnNull(data, OmniChannelFieldsFilePosition.REFERENCIACOMERCIANTE_ALT));
										omniChannelDetail.setTipoPos(getStringValueOnNull(data, OmniChannelFieldsFilePosition.TIPOPOS_ALT));
										omniChannelDetail.setTipoSelecaoDcc(getLongValueOnNull(data, OmniChannelFieldsFilePosition.TIPOSELECAODCC_ALT));
										omniChannelDetail.setTipoSelecaoDcc(getLongValueOnNull(data, OmniChannelFieldsFilePosition.TIPOSELECAODCC_ALT));
										omniChannelDetail.setMontanteAuxDcc(getLongValueOnNull(data, OmniChannelFieldsFilePosition.MONTANTEAUXDCC_ALT));
										omniChannelDetail.setSinalMontAuxDcc(getStringValueOnNull(data, OmniChannelFieldsFilePosition.SINALMONTAUXDCC_ALT));
										omniChannelDetail.setMontanteAuxDesc(getLongValueOnNull(data, OmniChannelFieldsFilePosition.MONTANTEAUXDESC_ALT));
										omniChannelDetail.setSinalMontAuxDesc(getStringValueOnNull(data, OmniChannelFieldsFilePosition.SINALMONTAUXDESC_ALT));
										omniChannelDetail.setMontanteAuxCms(getLongValueOnNull(data, OmniChannelFieldsFilePosition.MONTANTEAUXCMS_ALT));
										omniChannelDetail.setSinalMontAuxCms(getStringValueOnNull(data, OmniChannelFieldsFilePosition.SINALMONTAUXCMS_ALT));
										omniChannelDetail.setDadosAdicionaisPagto(getStringValueOnNull(data, OmniChannelFieldsFilePosition.DADOSADICIONAISPAGTO_ALT));
										omniChannelDetail.setIndAcordo(getLongValueOnNull(data, OmniChannelFieldsFilePosition.INDACORDO_ALT));
										omniChannelDetail.setDataDiferTsc(getLongValueOnNull(data, OmniChannelFieldsFilePosition.DATADIFERTSC_ALT));
									}

									// Rows are inserted one at a time, so progress advances in
									// step with the writes.
									omniChannelDetail = eCommerceService.getOmniChannelDetailDataSet().insert(omniChannelDetail);
		
									// With an entity filter, each imported row counts as one
									// record and one credit operation. IMPORTANCIA feeds the
									// credit total, and TXSERVICOCOMERCIANTE is added to both the
									// debit movement total and the debit commission total.
									if (StringUtils.isNotBlank(entidade)) {
										numRegistos = numRegistos + 1L;
										numOperacoesCredito = numOperacoesCredito + 1L;
										if (!useAlternative) {
											totalMovimentosCredito = totalMovimentosCredito.add(getBigDecimalValueOnNull(data, OmniChannelFieldsFilePosition.IMPORTANCIA, true));
											totalMovimentosDebito = totalMovimentosDebito.add(getBigDecimalValueOnNull(data, OmniChannelFieldsFilePosition.TXSERVICOCOMERCIANTE, true));
											totalComissoesDebito = totalComissoesDebito.add(getBigDecimalValueOnNull(data, OmniChannelFieldsFilePosition.TXSERVICOCOMERCIANTE, true));
										} else{
											totalMovimentosCredito = totalMovimentosCredito.add(getBigDecimalValueOnNull(data, OmniChannelFieldsFilePosition.IMPORTANCIA_ALT, true));
											totalMovimentosDebito = totalMovimentosDebito.add(getBigDecimalValueOnNull(data, OmniChannelFieldsFilePosition.TXSERVICOCOMERCIANTE_ALT, true));
											totalComissoesDebito = totalComissoesDebito.add(getBigDecimalValueOnNull(data, OmniChannelFieldsFilePosition.TXSERVICOCOMERCIANTE_ALT, true));
										}
									}
								}
							}
							// The counter advances for every row, including the header and skipped
							// rows, so progress always reaches total.
							count++;
							worker.notify("Executing...", count, total);
						}
						// Only when an entity filter was used and a header exists are the header's
						// counts and totals replaced by the sums of the kept rows and saved again.
						// Otherwise the header keeps the totals read from the file.
						if (StringUtils.isNotBlank(entidade) && createdHeader) {
							omniChannelFile.setNumRegistos(numRegistos);
							omniChannelFile.setNumOperacoesCredito(numOperacoesCredito);
							omniChannelFile.setTotalMovimentosCredito(totalMovimentosCredito);
							omniChannelFile.setTotalMovimentosDebito(totalMovimentosDebito);
							omniChannelFile.setTotalComissoesDebito(totalComissoesDebito);
							omniChannelFile = eCommerceService.getOmniChannelFileDataSet().update(omniChannelFile);
						}
						
						// Signals completion so the next poll receives the finished result and
						// cleanup can happen.
						worker.setProcessEnded();
					}
					catch (Exception e) {
						e.printStackTrace();
						worker.setActionDescription(HibernateUtil.getMessage(e, language).getMessage());
						worker.setProcessFailed();
					}
				}
				else {
					// Reached when parameterErrors has entries. No file is read and nothing is
					// written.
					worker.setProcessFailed();
				}
			}
			
			// Returns null when the column is missing or the cell is empty. With decimal set, the
			// last two digits become the fraction, so "12345" becomes 123.45 and "05" becomes
			// 0.05. A one-character value throws, because substring gets a negative end.
			public BigDecimal getBigDecimalValueOnNull(String[] row, int index, boolean decimal) {
				if (row.length > index) {
					String value = row[index];
					if (StringUtils.isEmpty(value)) {
						return null;
					} else {
						if (decimal) {
							int t = value.length();
							value = value.substring(0, t-2)+"."+value.substring(t-2);
						}
						return new BigDecimal(value);
					}
				} else {
					return null;
				}
			}
			
			// Returns null for a missing column or an empty cell. Anything non-numeric, including
			// padding spaces, throws NumberFormatException and fails the whole import through the
			// outer catch.
			public Long getLongValueOnNull(String[] row, int index) {
				if (row.length > index) {
					String value = row[index];
					if (StringUtils.isEmpty(value)) {
						return null;
					} else {
						return Long.valueOf(value);
					}
				} else {
					return null;
				}
			}
			
			// Unlike the numeric helpers, an empty cell is returned as the empty string; only a
			// missing column gives null.
			public String getStringValueOnNull(String[] row, int index) {
				if (row.length > index) {
					return row[index];
				} else {
					return null;
				}
			}
		}, context.getSession(), "importOmniChannelFileServerProcess", paramsForProcess, true).getResultAndCleanupAfterFinish();
	}

	/**
	 * Stores the uploaded file and the entity code in the session, where
	 * importOmniChannelFileServerProcess picks them up. This must run before the first process
	 * call, and a blank entity means no rows are filtered out.
	 */
	@OnAJAXSubmit("importOmniChannelFileForm")
	public void submitimportOmniChannelFileForm() {
		
		context.getSession().addAttribute("omniChannelFile", 	omniChannelFile);
		context.getSession().addAttribute("entidade", 			entidade);

	}
	
}
