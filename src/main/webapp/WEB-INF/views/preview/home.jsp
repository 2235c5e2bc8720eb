<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>preview</title></head>
<body>
<h1>preview</h1>
<p>Converts an office document to PDF: POST one file to <code>/preview/preview/{apiVersion}/jod/{in}-{out}/?protocol_version=1</code>.</p>
</body>
</html>
