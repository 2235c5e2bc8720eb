<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>merge errors</title></head>
<body>
<h1>Merge errors</h1>
<div>${html}</div>
</body>
</html>
