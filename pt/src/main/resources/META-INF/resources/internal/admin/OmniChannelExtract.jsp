<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true"
	import="pt.bratevex.dif.presentation.entities.system.admin.ecommerce.OmniChannelExtract, pt.bratevex.dif.utils.Option" %>
<%-- The Omni Channel Extract: the import of a SIBS omni channel file, the grid of imported files (event "omniChannelExtract") and the grid of a file's details, or of all (event "omniChannelDetail"), each with its filter form --%>
<% OmniChannelExtract stage = (OmniChannelExtract) request.getAttribute("stage"); %>
<!DOCTYPE html>
<html>
<head>
	<meta charset="UTF-8">
	<title>${messages.title}</title>
</head>
<body>
	<h1>${messages.title}</h1>

	<h2>${messages.importOmniChannelFile}</h2>
	<form id="importOmniChannelFileForm">
		<label>${messages.omniChannelFile} <input type="file" name="omniChannelFile" accept=".csv"></label>
		<label>${messages.entidade} <input name="entidade" size="6"></label>
		<button type="submit">${messages.importFile}</button>
	</form>
	<div id="importProgress"></div>

	<h2>${messages.files}</h2>
	<form id="omniChannelExtractFilterForm">
		<label>${messages.filterDataImportacaoInicio} <input name="filterDataImportacaoInicio" size="10"></label>
		<label>${messages.filterDataImportacaoFim} <input name="filterDataImportacaoFim" size="10"></label>
		<label>${messages.filterDataValorInicio} <input name="filterDataValorInicio" size="10"></label>
		<label>${messages.filterDataValorFim} <input name="filterDataValorFim" size="10"></label>
		<label>${messages.filterIdFicheiro} <input name="filterIdFicheiro"></label>
		<label>${messages.filterDescricao} <input name="filterDescricao"></label>
		<button type="submit">${messages.search}</button>
	</form>
	<table id="files" border="1">
		<thead>
			<tr>
				<th data-field="dataImportacao">${messages.dataImportacao}</th>
				<th data-field="nomeFicheiroImportado">${messages.nomeFicheiroImportado}</th>
				<th data-field="idFicheiro">${messages.idFicheiro}</th>
				<th data-field="descricaoAbrev">${messages.descricaoAbrev}</th>
				<th data-field="aplicacaoCalc">${messages.aplicacaoCalc}</th>
				<th data-field="tipoEntidadeCalc">${messages.tipoEntidadeCalc}</th>
				<th data-field="tipoAgregacaoCalc">${messages.tipoAgregacaoCalc}</th>
				<th data-field="dataValorCalc">${messages.dataValorCalc}</th>
				<th data-field="numRegistos">${messages.numRegistos}</th>
				<th data-field="totalMovimentosCredito">${messages.totalMovimentosCredito}</th>
				<th data-field="totalMovimentosDebito">${messages.totalMovimentosDebito}</th>
			</tr>
		</thead>
		<tbody></tbody>
	</table>
	<button onclick="files.page(-1)">${messages.previous}</button> <span id="filesPage"></span>
	<button onclick="files.page(1)">${messages.next}</button>

	<h2>${messages.details} <span id="detailsFile"></span></h2>
	<form id="omniChannelDetailFilterForm">
		<label>${messages.filterDataTransacaoInicio} <input name="filterDataTransacaoInicio" size="10"></label>
		<label>${messages.filterDataTransacaoFim} <input name="filterDataTransacaoFim" size="10"></label>
		<label>${messages.filterRefComerciante} <input name="filterRefComerciante"></label>
		<label>${messages.filterRefPagamento} <input name="filterRefPagamento"></label>
		<label>${messages.filterTipoDetalhe}
			<select name="filterTipoDetalhe" multiple>
<% for (Option<String> option: stage.getOpcoesTiposDetalhe()) { %>
				<option value="<%= option.getKey() %>"><%= option.getValue() %></option>
<% } %>
			</select>
		</label>
		<label>${messages.filterTipoOperacao}
			<select name="filterTipoOperacao" multiple>
<% for (Option<String> option: stage.getOpcoesTiposOperacao()) { %>
				<option value="<%= option.getKey() %>"><%= option.getValue() %></option>
<% } %>
			</select>
		</label>
		<button type="submit">${messages.search}</button>
		<button type="button" onclick="showDetails(-1, '')">${messages.searchAllDetails}</button>
	</form>
	<table id="details" border="1">
		<thead>
			<tr>
				<th data-field="dataTransacaoCalc">${messages.dataTransacaoCalc}</th>
				<th data-field="tipoDetalheCalc">${messages.tipoDetalheCalc}</th>
				<th data-field="tipoOperacaoCalc">${messages.tipoOperacaoCalc}</th>
				<th data-field="codEntidade">${messages.codEntidade}</th>
				<th data-field="refPagamento">${messages.refPagamento}</th>
				<th data-field="referenciaComerciante">${messages.referenciaComerciante}</th>
				<th data-field="montantePagServ">${messages.montantePagServ}</th>
				<th data-field="montanteLiquido">${messages.montanteLiquido}</th>
			</tr>
		</thead>
		<tbody></tbody>
	</table>
	<button onclick="details.page(-1)">${messages.previous}</button> <span id="detailsPage"></span>
	<button onclick="details.page(1)">${messages.next}</button>

	<script>
<%@ include file="grid.jspf" %>

/**
 * The fields of a filter form as request parameters, the choices of a list joined by ", "
 */
function filtersOf(form) {
	var filters = {};
	new FormData(form).forEach(function (value, name) {
		filters[name] = filters[name] ? filters[name] + ', ' + value : value;
	});
	return Object.keys(filters).map(function (name) {
		return '&' + encodeURIComponent(name) + '=' + encodeURIComponent(filters[name]);
	}).join('');
}

var idFile = null;
var files = new Grid('files', function () {
	return 'page?stage=OmniChannelExtract&event=omniChannelExtract' + filtersOf(document.getElementById('omniChannelExtractFilterForm'));
}, ['id', 'dataImportacao', 'nomeFicheiroImportado', 'idFicheiro', 'descricaoAbrev', 'aplicacaoCalc', 'tipoEntidadeCalc', 'tipoAgregacaoCalc',
	'dataValorCalc', 'numRegistos', 'totalMovimentosCredito', 'totalMovimentosDebito']);
var details = new Grid('details', function () {
	return 'page?stage=OmniChannelExtract&event=omniChannelDetail&idFile=' + idFile + filtersOf(document.getElementById('omniChannelDetailFilterForm'));
}, ['id', 'dataTransacaoCalc', 'tipoDetalheCalc', 'tipoOperacaoCalc', 'codEntidade', 'refPagamento', 'referenciaComerciante', 'montantePagServ',
	'montanteLiquido']);

/**
 * Shows the details of a file, or searches those of all files (-1)
 */
function showDetails(id, name) {
	idFile = id;
	document.getElementById('detailsFile').textContent = name;
	details.start = 0;
	details.load();
}

files.onRowClick = function (row) { showDetails(row.id, row.nomeFicheiroImportado); };

document.getElementById('omniChannelExtractFilterForm').onsubmit = function (event) {
	event.preventDefault();
	files.start = 0;
	files.load();
};

document.getElementById('omniChannelDetailFilterForm').onsubmit = function (event) {
	event.preventDefault();
	if (idFile != null)
		showDetails(idFile, document.getElementById('detailsFile').textContent);
};

document.getElementById('importOmniChannelFileForm').onsubmit = function (event) {
	event.preventDefault();
	var progress = document.getElementById('importProgress');
	submitForm(this, 'page?stage=OmniChannelExtract&event=importOmniChannelFileForm').then(function () {
		followServerProcess('page?stage=OmniChannelExtract&event=importOmniChannelFileServerProcess', progress, function (process) {
			if (!process.failed)
				files.load();
		});
	}).catch(function (error) { progress.textContent = error.message; });
};

files.load();
	</script>
</body>
</html>
