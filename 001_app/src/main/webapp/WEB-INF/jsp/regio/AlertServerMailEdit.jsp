<%@ include file="../common/top.jspf" %>
<form method="post" action="<c:url value='/regioalert/servermaileditinput/ok'/>">
<table>
<tr><td>Name</td><td><input type="text" name="name" value="<c:out value='${asmf.name}'/>" <c:if test="${action == 'edit'}">readonly</c:if>></td></tr>
<tr><td>Description</td><td><input type="text" name="description" value="<c:out value='${asmf.description}'/>"></td></tr>
<tr><td>Host name</td><td><input type="text" name="hostname" value="<c:out value='${asmf.hostname}'/>"></td></tr>
<tr><td>Port (SSL on connect)</td><td><input type="text" name="port" value="<c:out value='${asmf.port}'/>"></td></tr>
<tr><td>User</td><td><input type="text" name="user" value="<c:out value='${asmf.user}'/>"></td></tr>
<tr><td>Password</td><td><input type="password" name="password" value="<c:out value='${asmf.password}'/>"></td></tr>
<tr><td>Sender</td><td><input type="text" name="sender" value="<c:out value='${asmf.sender}'/>"></td></tr>
<tr><td>Charset</td><td><select name="charset"><option value="">(UTF-8)</option>
<c:forEach var="cs" items="${charsets}"><option value="<c:out value='${cs.key}'/>" <c:if test="${cs.key == asmf.charset}">selected</c:if>><c:out value="${cs.value}"/></option></c:forEach>
</select></td></tr>
<tr><td>Default subject</td><td><input type="text" name="subject" value="<c:out value='${asmf.subject}'/>"></td></tr>
</table>
<button type="submit">OK</button>
<button type="submit" formaction="<c:url value='/regioalert/servermaileditinput/cancel'/>">Cancel</button>
</form>
<%@ include file="../common/bottom.jspf" %>
