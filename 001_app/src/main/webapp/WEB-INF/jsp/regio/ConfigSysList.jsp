<%@ include file="../common/top.jspf" %>
<%-- The systems with their status; decision list: edit and delete (not the own system), store types; decision pauseresume: pause an ACTIVE, resume a PAUSED system. --%>
<table class="list">
<tr><th>System id</th><th>Name</th><th>Type</th><th>Store type</th><th>Status</th><th>Version</th><th>Description</th><th></th></tr>
<c:forEach var="s" items="${syslist.systems}">
<tr><td><c:out value="${s.sysid}"/></td><td><c:out value="${s.sysname}"/></td><td><c:out value="${s.systype}"/></td><td><c:out value="${s.storetype}"/></td>
<td><c:out value="${s.sysstatus}"/></td><td><c:out value="${s.version}"/></td><td><c:out value="${s.description}"/></td>
<td><c:choose>
<c:when test="${decision == 'pauseresume'}">
<c:if test="${s.sysstatus == 'ACTIVE'}"><a href="<c:url value='/config/system/rowaction/pause/${ident.tourl(s.systype)}/${ident.tourl(s.sysid)}'/>">Pause</a></c:if>
<c:if test="${s.sysstatus == 'PAUSED'}"><a href="<c:url value='/config/system/rowaction/resume/${ident.tourl(s.systype)}/${ident.tourl(s.sysid)}'/>">Resume</a></c:if>
</c:when>
<c:otherwise>
<a href="<c:url value='/config/system/rowaction/edit/${ident.tourl(s.systype)}/${ident.tourl(s.sysid)}'/>">Edit</a>
<c:if test="${s.sysid != ident.sysId}"><a href="<c:url value='/config/system/rowaction/delete/${ident.tourl(s.systype)}/${ident.tourl(s.sysid)}'/>" onclick="return confirm('Delete system <c:out value="${s.sysid}"/>?')">Delete</a></c:if>
</c:otherwise>
</c:choose></td></tr>
</c:forEach>
</table>
<c:if test="${decision == 'list'}">
<h3>Store types</h3>
<table class="list">
<tr><th>Store type</th><th>Description</th><th></th></tr>
<c:forEach var="st" items="${syslist.storetypes}">
<tr><td><c:out value="${st.storetype}"/></td><td><c:out value="${st.description}"/></td>
<td><a href="<c:url value='/config/system/rowaction/edit/STORETYPE/${ident.tourl(st.storetype)}'/>">Edit</a>
<a href="<c:url value='/config/system/rowaction/delete/STORETYPE/${ident.tourl(st.storetype)}'/>" onclick="return confirm('Delete store type <c:out value="${st.storetype}"/>?')">Delete</a></td></tr>
</c:forEach>
</table>
</c:if>
<%@ include file="../common/bottom.jspf" %>
