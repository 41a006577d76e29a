<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
	<meta charset="UTF-8">
	<title>Security and Privacy</title>
</head>
<body>
	<h1>Security and Privacy</h1>
	<p>Card and account details are entered on the payment processor's own pages and are never stored by this site.</p>
	<p>Each payment is recorded with its amount, reference and status only, to process it and to answer questions about it.</p>
	<p>Payment notifications are accepted only from the payment processors, checked by their keys and addresses.</p>
</body>
</html>
