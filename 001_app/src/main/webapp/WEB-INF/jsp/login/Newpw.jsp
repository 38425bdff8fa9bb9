<%@ include file="../common/top.jspf" %>
<form method="post" action="<c:url value='/newpwinput/ok'/>">
<table>
<tr><td>New password</td><td><input type="password" name="newpw1"></td></tr>
<tr><td>New password again</td><td><input type="password" name="newpw2"></td></tr>
</table>
<button type="submit">Save</button>
<button type="submit" formaction="<c:url value='/newpwinput/cancel'/>">Cancel</button>
</form>
<%@ include file="../common/bottom.jspf" %>
