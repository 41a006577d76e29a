<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true"
	import="com.google.gson.Gson, pt.bratevex.dif.ecommerce.AbstractECommerce,
		pt.bratevex.dif.presentation.entities.system.admin.ecommerce.ECommerceExplorer,
		pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.Option" %>
<%-- The ECommerce Explorer: the payments filter form and grid (event "payments"), with the approve and cancel links and the status messages, and the payment analyser --%>
<% ECommerceExplorer stage = (ECommerceExplorer) request.getAttribute("stage"); %>
<!DOCTYPE html>
<html>
<head>
	<meta charset="UTF-8">
	<title>${messages.title}</title>
</head>
<body>
	<h1>${messages.title}</h1>

	<form id="searchPayments">
		<label>${messages.filterBusinessID} <input name="filterBusinessID"></label>
		<label>${messages.filterStatus}
			<select name="filterStatus">
<% for (Option<String> option: stage.getStatus()) { %>
				<option value="<%= option.getKey() %>"><%= option.getValue() %></option>
<% } %>
			</select>
		</label>
		<label>${messages.filterGateway}
			<select name="filterGateway">
<% for (Option<String> option: stage.getGateways()) { %>
				<option value="<%= option.getKey() %>"><%= option.getValue() %></option>
<% } %>
			</select>
		</label>
		<label>${messages.filterCreationDateType}
			<select name="filterCreationDateType">
<% for (Option<String> option: stage.getOptionsFilterCreationDateType()) { %>
				<option value="<%= option.getKey() %>"><%= option.getValue() %></option>
<% } %>
			</select>
		</label>
		<label>${messages.filterCreationDateFrom} <input name="filterCreationDateFrom" size="10"></label>
		<label>${messages.filterCreationDateTo} <input name="filterCreationDateTo" size="10"></label>
		<button type="submit">${messages.search}</button>
	</form>

	<table id="payments" border="1">
		<thead>
			<tr>
				<th data-field="businessId">${messages.businessId}</th>
				<th data-field="creator">${messages.creator}</th>
				<th data-field="ecommerceProcessor">${messages.ecommerceProcessor}</th>
				<th data-field="paymentValue">${messages.paymentValue}</th>
				<th data-field="StatusCalcField">${messages.status}</th>
				<th data-field="dateCreation">${messages.dateCreation}</th>
				<th data-field="dateProcessed">${messages.dateProcessed}</th>
				<th data-field="transactionId">${messages.transactionId}</th>
				<th data-field="paymentContext">${messages.paymentContext}</th>
				<th data-field="StatusMessageCalcField" data-html>${messages.statusMessage}</th>
				<th data-field="ActionCalcField" data-html>${messages.actions}</th>
			</tr>
		</thead>
		<tbody></tbody>
	</table>
	<button onclick="payments.page(-1)">${messages.previous}</button> <span id="paymentsPage"></span>
	<button onclick="payments.page(1)">${messages.next}</button>

	<div id="paymentStatusMessageDialog" hidden>
		<h3>${messages.statusMessage}</h3>
		<div id="paymentStatusMessage"></div>
		<button onclick="document.getElementById('paymentStatusMessageDialog').hidden = true">OK</button>
	</div>

	<h2>${messages.paymentAnalyser}</h2>
	<form id="paymentAnalyserForm">
		<label>${messages.paymentAnalyserFile} <input type="file" name="paymentAnalyserFile" accept=".xlsx"></label>
		<label>${messages.paymentAnalyserBusinessColumnIndex} <input name="paymentAnalyserBusinessColumnIndex" size="2"></label>
		<button type="submit">${messages.analyse}</button>
	</form>
	<div id="paymentAnalyserProgress"></div>
	<a id="paymentAnalyserDownload" href="page?stage=ECommerceExplorer&amp;event=paymentAnalyserExcelDocument" hidden>${messages.download}</a>

	<script>
<%@ include file="grid.jspf" %>

var messages = <%= new Gson().toJson(request.getAttribute("messages")) %> || {};
var payments = new Grid('payments', function () {
	return 'page?stage=ECommerceExplorer&event=payments' + parametersOf(document.getElementById('searchPayments'));
}, ['id', 'businessId', 'creator', 'ecommerceProcessor', 'paymentValue', 'StatusCalcField', 'dateCreation', 'dateProcessed',
	'transactionId', 'paymentContext', 'statusMessage', 'StatusMessageCalcField', 'ActionCalcField']);
payments.groupField = '<%= stage.getGroupColumn() %>';

document.getElementById('searchPayments').onsubmit = function (event) {
	event.preventDefault();
	payments.start = 0;
	payments.load();
};

/**
 * Approves (P) or cancels (F) a payment, once confirmed, by a PUT of {id, action} to the grid;
 * the row then shows the payment as the answer gives it
 */
function updatePagamento(id, businessID, newStatus, descOperation) {
	if (!confirm(messages.confirmChanges.replace('\${operation}', descOperation)))
		return;
	fetch('page?stage=ECommerceExplorer&event=payments&fields=' + payments.fields.join(','), {
		method: 'PUT',
		headers: { 'Content-Type': 'application/json' },
		body: JSON.stringify({ id: String(id), action: newStatus })
	}).then(answerOf).then(function (answer) {
		answer.rows.forEach(function (changed) {
			payments.rows.forEach(function (row, index) {
				if (row.id == changed.id)
					payments.rows[index] = changed;
			});
		});
		payments.render();
	}).catch(function (error) { alert(error.message); });
}

/**
 * Shows the status message of a payment, a line for each part
 */
function showStatusMessage(id) {
	var row = payments.rows.filter(function (row) { return row.id == id; })[0];
	document.getElementById('paymentStatusMessage').innerHTML = (row.statusMessage || '').split('<%= AbstractECommerce.MESSAGE_SEPARATOR %>').map(text).join('<br />');
	document.getElementById('paymentStatusMessageDialog').hidden = false;
}

document.getElementById('paymentAnalyserForm').onsubmit = function (event) {
	event.preventDefault();
	document.getElementById('paymentAnalyserDownload').hidden = true;
	var progress = document.getElementById('paymentAnalyserProgress');
	submitForm(this, 'page?stage=ECommerceExplorer&event=paymentAnalyserForm').then(function () {
		followServerProcess('page?stage=ECommerceExplorer&event=paymentAnalyserServerProcess', progress, function (process) {
			document.getElementById('paymentAnalyserDownload').hidden = process.failed;
		});
	}).catch(function (error) { progress.textContent = error.message; });
};

payments.load();
	</script>
</body>
</html>
