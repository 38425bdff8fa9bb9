<%@ include file="../common/top.jspf" %>
<table>
<tr><td>Rule id</td><td><c:out value="${rdform.main.ruleid}"/></td></tr>
<tr><td>Description</td><td><c:out value="${rdform.main.description}"/></td></tr>
<tr><td>Rule type</td><td><c:out value="${rdform.main.ruletype}"/></td></tr>
<tr><td>Pot type</td><td><c:out value="${rdform.main.pottype}"/></td></tr>
<tr><td>Ball type</td><td><c:out value="${rdform.main.balltype}"/></td></tr>
<tr><td>Ball usage</td><td><c:out value="${rdform.main.ballusage}"/></td></tr>
</table>
<h3>Variables <a href="<c:url value='/reporter/mdruledetails/variable/new/NEW'/>">New</a></h3>
<table class="list">
<tr><th>Name</th><th>Path</th><th></th></tr>
<c:forEach var="r" items="${rdform.variables}">
<tr><td><c:out value="${r.name}"/></td><td><c:out value="${r.path}"/></td>
<td><c:if test="${r.actionedit}"><a href="<c:url value='/reporter/mdruledetails/variable/edit/${ident.tourl(r.name)}'/>">Edit</a></c:if>
<c:if test="${r.actiondelete}"><a href="<c:url value='/reporter/mdruledetails/variable/delete/${ident.tourl(r.name)}'/>">Delete</a></c:if></td></tr>
</c:forEach>
</table>
<h3>Externs <a href="<c:url value='/reporter/mdruledetails/extern/new/NEW'/>">New</a></h3>
<table class="list">
<tr><th>Name</th><th>Plug-in</th><th>Method</th><th>Text</th><th></th></tr>
<c:forEach var="r" items="${rdform.externs}">
<tr><td><c:out value="${r.name}"/></td><td><c:out value="${r.extclass}"/></td><td><c:out value="${r.extmethod}"/></td><td><c:out value="${r.exttext}"/></td>
<td><c:if test="${r.actionedit}"><a href="<c:url value='/reporter/mdruledetails/extern/edit/${ident.tourl(r.name)}'/>">Edit</a></c:if>
<c:if test="${r.actiondelete}"><a href="<c:url value='/reporter/mdruledetails/extern/delete/${ident.tourl(r.name)}'/>">Delete</a></c:if></td></tr>
</c:forEach>
</table>
<h3>Alerts <a href="<c:url value='/reporter/mdruledetails/alert/new/NEW'/>">New</a></h3>
<table class="list">
<tr><th>Name</th><th>Severity</th><th>Text</th><th>Target</th><th></th></tr>
<c:forEach var="r" items="${rdform.alerts}">
<tr><td><c:out value="${r.name}"/></td><td><c:out value="${r.alertseverity}"/></td><td><c:out value="${r.alerttext}"/></td><td><c:out value="${r.alerttarget}"/></td>
<td><c:if test="${r.actionedit}"><a href="<c:url value='/reporter/mdruledetails/alert/edit/${ident.tourl(r.name)}'/>">Edit</a></c:if>
<c:if test="${r.actiondelete}"><a href="<c:url value='/reporter/mdruledetails/alert/delete/${ident.tourl(r.name)}'/>">Delete</a></c:if></td></tr>
</c:forEach>
</table>
<h3>Steps <a href="<c:url value='/reporter/mdruledetails/step/new/NEW'/>">New</a></h3>
<table class="list">
<tr><th>Label</th><th>Constraint</th><th>Action type</th><th>Action</th><th>Next if true</th><th>Next if false</th><th></th></tr>
<c:forEach var="r" items="${rdform.steps}">
<tr><td><c:out value="${r.label}"/></td><td><c:out value="${r.sconstraint}"/></td><td><c:out value="${r.actiontype}"/></td><td><c:out value="${r.saction}"/></td><td><c:out value="${r.nexttruelabel}"/></td><td><c:out value="${r.nextfalselabel}"/></td>
<td><c:if test="${r.actionedit}"><a href="<c:url value='/reporter/mdruledetails/step/edit/${ident.tourl(r.label)}'/>">Edit</a></c:if>
<c:if test="${r.actiondelete}"><a href="<c:url value='/reporter/mdruledetails/step/delete/${ident.tourl(r.label)}'/>">Delete</a></c:if></td></tr>
</c:forEach>
</table>
<form method="post" action="<c:url value='/reporter/mdruledetailsinput/save'/>">
<button type="submit">Save</button>
<button type="submit" formaction="<c:url value='/reporter/mdruledetailsinput/cancel'/>">Cancel</button>
</form>
<%@ include file="../common/bottom.jspf" %>
