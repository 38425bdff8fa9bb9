<%@ include file="../common/top.jspf" %>
<form method="post" action="<c:url value='/logininput/ok'/>">
<table>
<tr><td>User</td><td><input type="text" name="username" value="<c:out value='${loginform.username}'/>" autofocus></td></tr>
<tr><td>Password</td><td><input type="password" name="password"></td></tr>
</table>
<button type="submit">Log in</button>
<button type="submit" formaction="<c:url value='/logininput/newpw'/>">Log in and change password</button>
</form>
<%@ include file="../common/bottom.jspf" %>
