<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
	<meta charset="UTF-8">
	<title>Terms and Conditions</title>
</head>
<body>
	<h1>Terms and Conditions</h1>
	<p>A payment is done once the payment processor confirms it; until then it is waiting and may be paid or cancelled.</p>
	<p>The amount paid must be the amount asked for; a different amount is noted on the payment and reviewed.</p>
</body>
</html>
