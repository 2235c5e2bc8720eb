<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>pdfcompare</title></head>
<body>
<h1>pdfcompare</h1>
<p>Compares two PDF files as text: POST two files to <code>/pdfcompare/{apiVersion}/pdfcompare/compare?protocol_version=1</code>.</p>
</body>
</html>
