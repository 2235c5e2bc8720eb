<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>version</title></head>
<body>
<pre>
Hostname: ${hostname}
Version: ${version}
      ${requestheaders}
</pre>
</body>
</html>
