<%@ include file="../common/top.jspf" %>
<form method="post" action="<c:url value='/regiouser/roleeditinput/ok'/>">
<table>
<tr><td>Role name</td><td><input type="text" name="rolename" value="<c:out value='${roleef.rolename}'/>" <c:if test="${action == 'edit'}">readonly</c:if>></td></tr>
<tr><td>Description</td><td><input type="text" name="description" value="<c:out value='${roleef.description}'/>"></td></tr>
<tr><td colspan="2">Pot and ball type patterns (regular expressions, separated by blanks)</td></tr>
<tr><td>Report pots</td><td><input type="text" name="reportpot" value="<c:out value='${roleef.reportpot}'/>"></td></tr>
<tr><td>Report balls</td><td><input type="text" name="reportball" value="<c:out value='${roleef.reportball}'/>"></td></tr>
<tr><td>Send pots</td><td><input type="text" name="sendpot" value="<c:out value='${roleef.sendpot}'/>"></td></tr>
<tr><td>Send balls</td><td><input type="text" name="sendball" value="<c:out value='${roleef.sendball}'/>"></td></tr>
<tr><td>Maintain pot types</td><td><input type="text" name="maintainpt" value="<c:out value='${roleef.maintainpt}'/>"></td></tr>
<tr><td>Maintain ball types</td><td><input type="text" name="maintainbt" value="<c:out value='${roleef.maintainbt}'/>"></td></tr>
<tr><td>Users, roles, alerts and audit</td><td><input type="checkbox" name="user" value="true" <c:if test="${roleef.user}">checked</c:if>></td></tr>
<tr><td>Monitor</td><td><input type="checkbox" name="monitor" value="true" <c:if test="${roleef.monitor}">checked</c:if>></td></tr>
<tr><td>Pause and resume systems</td><td><input type="checkbox" name="pauseresume" value="true" <c:if test="${roleef.pauseresume}">checked</c:if>></td></tr>
<tr><td>Configuration</td><td><input type="checkbox" name="config" value="true" <c:if test="${roleef.config}">checked</c:if>></td></tr>
</table>
<button type="submit">Save</button>
<button type="submit" formaction="<c:url value='/regiouser/roleeditinput/cancel'/>">Cancel</button>
</form>
<%@ include file="../common/bottom.jspf" %>
