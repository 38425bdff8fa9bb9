<%@ include file="../common/top.jspf" %>
<p class="warning">Initializing creates the schema and the tables of database <c:out value="${cdif.dbid}"/> where they are missing, copies the current configuration into it and makes it active.</p>
<form method="post" action="<c:url value='/config/configreceivedbinitwarn/init'/>">
<input type="hidden" name="dbid" value="<c:out value='${cdif.dbid}'/>">
<c:if test="${ident.dbinitsecure}">
<p>A confirmation code is needed: it is sent by e-mail to the recipients of the alert target SYSTEM.</p>
<button type="submit" formaction="<c:url value='/config/configreceivedbinitwarn/send'/>">Send the code by e-mail</button>
<p>Confirmation code <input type="text" name="secureid" size="40"></p>
</c:if>
<button type="submit">Initialize</button>
<button type="submit" formaction="<c:url value='/config/configreceivedbinitwarn/cancel'/>">Cancel</button>
</form>
<%@ include file="../common/bottom.jspf" %>
