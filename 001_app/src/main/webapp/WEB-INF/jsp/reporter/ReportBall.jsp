<%@ include file="../common/top.jspf" %>
<form method="post" action="<c:url value='/reporter/reportballselform/ok'/>">
<table>
<tr><td>Ball type</td><td><input type="text" name="balltype" value="<c:out value='${ballselform.balltype}'/>"></td></tr>
<tr><td>Match key / value</td><td><input type="text" name="matchkey" value="<c:out value='${ballselform.matchkey}'/>">
<input type="text" name="matchval" value="<c:out value='${ballselform.matchval}'/>"></td></tr>
<tr><td>Any property</td><td><input type="text" name="propany" value="<c:out value='${ballselform.propany}'/>"></td></tr>
<tr><td>Properties 0-9</td><td><c:forEach var="i" begin="0" end="9"><c:set var="pk" value="prop${i}"/><input type="text" size="6" name="${pk}" value="<c:out value='${ballselform[pk]}'/>"></c:forEach></td></tr>
<tr><td>Event time from / to</td><td><input type="text" name="eventtimefrom" value="<c:out value='${ballselform.eventtimefrom}'/>">
<input type="text" name="eventtimeto" value="<c:out value='${ballselform.eventtimeto}'/>"> (yyyy-MM-dd [HH:mm:ss], UTC)</td></tr>
<tr><td>Created from / to</td><td><input type="text" name="createdfrom" value="<c:out value='${ballselform.createdfrom}'/>">
<input type="text" name="createdto" value="<c:out value='${ballselform.createdto}'/>"></td></tr>
<tr><td>Usage</td><td><label><input type="checkbox" name="usagesingle" value="true" <c:if test="${ballselform.usagesingle}">checked</c:if>>Single</label>
<label><input type="checkbox" name="usagemulti" value="true" <c:if test="${ballselform.usagemulti}">checked</c:if>>Multi</label>
<label><input type="checkbox" name="usagecontext" value="true" <c:if test="${ballselform.usagecontext}">checked</c:if>>Context</label>
<label><input type="checkbox" name="usagesplit" value="true" <c:if test="${ballselform.usagesplit}">checked</c:if>>Split</label>
<label><input type="checkbox" name="usagewakeup" value="true" <c:if test="${ballselform.usagewakeup}">checked</c:if>>Wakeup</label></td></tr>
</table>
<button type="submit">Select</button>
</form>
<c:if test="${balllist ne null}">
<p>Balls found: ${balllist.size()}</p>
<table class="list">
<tr><c:forEach var="i" begin="0" end="${ballheader.maxcol - 1}"><c:set var="h" value="h${i lt 10 ? '0' : ''}${i}"/><th><c:out value="${ballheader[h]}"/></th></c:forEach></tr>
<c:forEach var="r" items="${balllist}">
<tr><c:forEach var="i" begin="0" end="${ballheader.maxcol - 1}"><c:set var="k" value="c${i lt 10 ? '0' : ''}${i}"/><td><c:out value="${r[k]}"/></td></c:forEach></tr>
</c:forEach>
</table>
</c:if>
<%@ include file="../common/bottom.jspf" %>
