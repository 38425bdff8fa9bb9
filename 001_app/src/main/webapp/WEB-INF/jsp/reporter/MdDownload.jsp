<%@ include file="../common/top.jspf" %>
<h3>Download</h3>
<p>Names separated by blanks, '*' as wildcard; an empty field downloads nothing of its kind.</p>
<form method="post" action="<c:url value='/reporter/mddownloadform'/>">
<table>
<tr><td>Attribute templates</td><td><input type="text" name="attrtemplatename" value="<c:out value='${dlselform.attrtemplatename}'/>"></td></tr>
<tr><td>Pot types</td><td><input type="text" name="pottypename" value="<c:out value='${dlselform.pottypename}'/>"></td></tr>
<tr><td>Pot type - store type links, by pot type</td><td><input type="text" name="ptstpottypename" value="<c:out value='${dlselform.ptstpottypename}'/>"></td></tr>
<tr><td>Ball types</td><td><input type="text" name="balltypename" value="<c:out value='${dlselform.balltypename}'/>"></td></tr>
<tr><td>Ball type - pot type links, by ball type</td><td><input type="text" name="btptballtypename" value="<c:out value='${dlselform.btptballtypename}'/>"></td></tr>
<tr><td>Rules</td><td><input type="text" name="rulename" value="<c:out value='${dlselform.rulename}'/>"></td></tr>
<tr><td>Rules of the pot type</td><td><input type="text" name="rulepottypename" value="<c:out value='${dlselform.rulepottypename}'/>"></td></tr>
<tr><td>Rules of the ball type</td><td><input type="text" name="ruleballtypename" value="<c:out value='${dlselform.ruleballtypename}'/>"></td></tr>
<tr><td>Business parameters: application</td><td><input type="text" name="bpappname" value="<c:out value='${dlselform.bpappname}'/>"></td></tr>
<tr><td>Business parameters: key 0</td><td><input type="text" name="bpkey0name" value="<c:out value='${dlselform.bpkey0name}'/>"></td></tr>
<tr><td>Business parameters: key 1</td><td><input type="text" name="bpkey1name" value="<c:out value='${dlselform.bpkey1name}'/>"></td></tr>
<tr><td>Business parameters: key 2</td><td><input type="text" name="bpkey2name" value="<c:out value='${dlselform.bpkey2name}'/>"></td></tr>
<tr><td>Plug-ins</td><td><input type="text" name="pluginname" value="<c:out value='${dlselform.pluginname}'/>"></td></tr>
<tr><td>Plug-ins of the jar</td><td><input type="text" name="pluginjarname" value="<c:out value='${dlselform.pluginjarname}'/>"></td></tr>
</table>
<button type="submit">Download</button>
</form>
<h3>Upload</h3>
<form method="post" enctype="multipart/form-data" action="<c:url value='/reporter/mduploadfile'/>">
<input type="file" name="file" accept=".json,application/json">
<button type="submit">Upload</button>
</form>
<%@ include file="../common/bottom.jspf" %>
