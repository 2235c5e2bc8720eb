<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>frodo</title></head>
<body>
<h1>frodo</h1>
<p>Compares two and merges three .docx or .pptx files: POST to <code>/frodo/compare/V1/{type}</code> or <code>/frodo/merge/V1/{type}</code> with a protocol_version.</p>
</body>
</html>
