<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Map" %>
<%-- The TPA Virtual payment form of the EPaymentDetails stage: its signed fields, posted to the TPA Virtual server in the frame the stage names, submitted at once --%>
<!DOCTYPE html>
<html>
<head>
	<meta charset="UTF-8">
	<title>TPA Virtual Payment Details</title>
</head>
<body<% if ("true".equals(request.getAttribute("submit"))) { %> onload="document.forms[0].submit()"<% } %>>
	<form method="post" action="${targetURL}" target="${stage.formTarget}">
<% for (Map.Entry<?, ?> field: ((Map<?, ?>) request.getAttribute("requestMapValues")).entrySet()) { %>
		<input type="hidden" name="<%= field.getKey() %>" value="<%= String.valueOf(field.getValue()).replace("&", "&amp;") %>">
<% } %>
		<noscript><input type="submit" value="Pay"></noscript>
	</form>
</body>
</html>
