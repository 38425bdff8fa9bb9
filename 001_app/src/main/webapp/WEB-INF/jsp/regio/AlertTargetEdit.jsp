<%@ include file="../common/top.jspf" %>
<form method="post" action="<c:url value='/regioalert/targeteditinput/ok'/>">
<table>
<tr><td>Name</td><td><input type="text" name="name" value="<c:out value='${at.name}'/>" <c:if test="${action == 'edit'}">readonly</c:if>></td></tr>
<tr><td>Description</td><td><input type="text" name="description" value="<c:out value='${at.description}'/>"></td></tr>
</table>
<p>Technical alerts and the test message go to the target SYSTEM.</p>
<button type="submit">OK</button>
<button type="submit" formaction="<c:url value='/regioalert/targeteditinput/cancel'/>">Cancel</button>
</form>
<%@ include file="../common/bottom.jspf" %>
