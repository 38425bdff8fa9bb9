<%@ include file="../common/top.jspf" %>
<p><a href="<c:url value='/diagnostics/systemtest/ALLSYSTEMS/testsystem'/>">Test all systems</a>
<a href="<c:url value='/diagnostics/systemtest/ALLSYSTEMS/reload'/>">Reload all systems</a></p>
<table class="list">
<tr><th>System</th><th>Name</th><th>Type</th><th>Store type</th><th>System status</th><th>Version</th><th>URL</th><th>Config repository</th><th>Ping</th><th>Status</th><th></th></tr>
<c:forEach var="s" items="${diagsys.systems}">
<tr><td><c:out value="${s.sysid}"/></td><td><c:out value="${s.sysname}"/></td><td><c:out value="${s.systype}"/></td><td><c:out value="${s.storetype}"/></td>
<td><c:out value="${s.sysstatus}"/></td><td><c:out value="${s.version}"/></td><td><c:out value="${s.url}${s.appname}"/></td>
<td><c:out value="${s.configrepo}"/></td><td><c:out value="${s.ping}"/></td><td><c:out value="${s.status}"/></td>
<td><a href="<c:url value='/diagnostics/systemtest/${s.sysid}/testsystem'/>">Test</a>
<a href="<c:url value='/diagnostics/systemtest/${s.sysid}/reload'/>">Reload</a>
<a href="<c:url value='/diagnostics/systemtest/${s.sysid}/reloadall'/>">Reload all</a></td></tr>
</c:forEach>
</table>
<c:forEach var="l" items="${diagsys.logs}"><p class="error"><c:out value="${l}"/></p></c:forEach>
<c:if test="${not empty diagsys.reports}">
<h3>Reports</h3>
<table class="list">
<tr><th>System</th><th>Name</th><th>Status</th><th>Sections</th><th>Reload messages</th></tr>
<c:forEach var="r" items="${diagsys.reports}">
<tr><td><c:out value="${r.sysid}"/></td><td><c:out value="${r.sysname}"/></td><td><c:out value="${r.status}"/></td>
<td><c:if test="${r.displaybgprocess}"><a href="<c:url value='/diagnostics/systemdetail/${r.sysid}/bgprocess/none'/>">Background processes</a> (<c:out value="${r.bgprocess.status}"/>)</c:if>
<c:if test="${r.displaydatabases}"><a href="<c:url value='/diagnostics/systemdetail/${r.sysid}/database/none'/>">Databases</a> (<c:out value="${r.databases.status}"/>)</c:if>
<c:if test="${r.displayprocessors}"><c:forEach var="p" items="${r.processors.prcs}"><a href="<c:url value='/diagnostics/systemdetail/${r.sysid}/processtype/${p.proctype}'/>"><c:out value="${p.proctype}"/></a> (<c:out value="${p.status}"/>) </c:forEach></c:if>
<c:if test="${r.displayqueues}"><a href="<c:url value='/diagnostics/systemdetail/${r.sysid}/queues/none'/>">Queues</a> (<c:out value="${r.queues.status}"/>)</c:if>
<c:if test="${r.displayconfigrepo}"><a href="<c:url value='/diagnostics/systemdetail/${r.sysid}/configrepo/none'/>">Configuration repository</a> (<c:out value="${r.configrepo.status}"/>)</c:if>
<c:if test="${r.displaymisc}"><a href="<c:url value='/diagnostics/systemdetail/${r.sysid}/misc/none'/>">Miscellaneous</a> (<c:out value="${r.misc.status}"/>)</c:if></td>
<td><c:forEach var="m" items="${r.messages}"><c:out value="${m}"/> </c:forEach></td></tr>
</c:forEach>
</table>
</c:if>
<%@ include file="../common/bottom.jspf" %>
