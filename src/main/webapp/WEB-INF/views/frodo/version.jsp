<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>version</title></head>
<body>
<pre>
Compare tool: ${compareToolVersionText}
Hostname: ${hostname}
Version: ${version}
      ${requestheaders}
${error}
${stack}
</pre>
</body>
</html>
