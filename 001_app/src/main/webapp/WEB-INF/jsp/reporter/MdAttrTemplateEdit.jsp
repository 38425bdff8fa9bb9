<%@ include file="../common/top.jspf" %>
<form method="post" action="<c:url value='/reporter/mdateditinput/ok'/>">
<table>
<tr><td>Id</td><td><input type="text" name="id" value="<c:out value='${atef.id}'/>" <c:if test="${action != 'new'}">readonly</c:if>></td></tr>
<tr><td>Description</td><td><input type="text" name="description" value="<c:out value='${atef.description}'/>"></td></tr>
</table>
<h3>Attributes</h3>
<table>
<c:forEach var="r" items="${rows}">
<tr><td style="padding-left:${r.depth * 1.5}em">
<c:choose><c:when test="${r.subs && r.open}"><a href="<c:url value='/reporter/mdatnode/flip/${r.loc}'/>">[-]</a></c:when>
<c:when test="${r.subs}"><a href="<c:url value='/reporter/mdatnode/flip/${r.loc}'/>">[+]</a></c:when><c:otherwise>&nbsp;&nbsp;&nbsp;</c:otherwise></c:choose>
<a href="<c:url value='/reporter/mdatnode/select/${r.loc}'/>"><c:if test="${r.selected}"><b></c:if><c:out value="${r.depth == 0 ? '(root)' : r.name}"/><c:if test="${r.selected}"></b></c:if></a>
<c:if test="${not empty r.value}"> = <c:out value="${r.value}"/></c:if>
</td></tr>
</c:forEach>
</table>
<h3>Selected attribute</h3>
<table>
<tr><td>Name</td><td><input type="text" name="name" value="<c:out value='${ajform.name}'/>"></td></tr>
<tr><td>Value</td><td><input type="text" name="value" value="<c:out value='${ajform.value}'/>"></td></tr>
<c:choose><c:when test="${ajform.template != 'NO PLEASE'}">
<tr><td>Template</td><td><select name="template"><option value=""></option>
<c:forEach var="t" items="${templates}"><option value="<c:out value='${t.key}'/>"><c:out value="${t.value}"/></option></c:forEach>
</select></td></tr>
</c:when><c:otherwise><input type="hidden" name="template" value="NO PLEASE"></c:otherwise></c:choose>
</table>
<button type="submit" formaction="<c:url value='/reporter/mdatnodeinput/set'/>">Change name and value</button>
<button type="submit" formaction="<c:url value='/reporter/mdatnodeinput/insertsub'/>">Insert sub-attribute</button>
<button type="submit" formaction="<c:url value='/reporter/mdatnodeinput/insertcur'/>">Insert attribute beside</button>
<button type="submit" formaction="<c:url value='/reporter/mdatnodeinput/deletecur'/>">Delete attribute</button>
<button type="submit" formaction="<c:url value='/reporter/mdatnodeinput/deletesubs'/>">Delete sub-attributes</button>
<c:if test="${ajform.template != 'NO PLEASE'}"><button type="submit" formaction="<c:url value='/reporter/mdatnodeinput/template'/>">Insert template</button></c:if>
<p>
<button type="submit">Save</button>
<button type="submit" formaction="<c:url value='/reporter/mdateditinput/cancel'/>">Cancel</button>
</p>
</form>
<%@ include file="../common/bottom.jspf" %>
