<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>${title}</title></head>
<body>
<h1>${title}</h1>
<p>${file1Name} - ${file2Name}</p>
<div>${html}</div>
<pre>${error}
${stack}</pre>
</body>
</html>
