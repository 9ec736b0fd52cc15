<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:import href="common.xsl"/>
	<xsl:variable name="title">Categoria</xsl:variable>
	<xsl:template match="response" mode="content">
		<xsl:for-each select="category">
			<h2><xsl:value-of select="@name"/></h2>
			<table border="1">
				<tr><th>Dalle</th><th>Alle</th><th>Data</th><th>Lu</th><th>Ma</th><th>Me</th><th>Gi</th><th>Ve</th><th>Sa</th><th>Do</th></tr>
				<xsl:for-each select="rules/rule">
					<tr>
						<td><xsl:value-of select="@hourFrom"/></td><td><xsl:value-of select="@hourTo"/></td><td><xsl:value-of select="@exactDateString"/></td>
						<xsl:for-each select="days/@*"><td><xsl:value-of select="."/></td></xsl:for-each>
					</tr>
				</xsl:for-each>
			</table>
			<p>Varchi: <xsl:for-each select="gates/gate"><xsl:value-of select="@machineDescription"/> / <xsl:value-of select="@cameraDescription"/>; </xsl:for-each></p>
		</xsl:for-each>
		<h2><xsl:choose><xsl:when test="category">Modifica</xsl:when><xsl:otherwise>Nuova categoria</xsl:otherwise></xsl:choose></h2>
		<form action="ztl" method="post">
			<input type="hidden" name="action">
				<xsl:attribute name="value"><xsl:choose><xsl:when test="category">updateCategory</xsl:when><xsl:otherwise>addCategory</xsl:otherwise></xsl:choose></xsl:attribute>
			</input>
			<textarea name="data" rows="10" cols="120">
				<xsl:choose>
					<xsl:when test="category"><xsl:apply-templates select="category" mode="text"/></xsl:when>
					<xsl:otherwise>&lt;category id="-1" name="" defaultDateFrom="0" defaultDateTo="0" flagCount="N"&gt;&lt;rules&gt;&lt;rule hourFrom="00:00:00" hourTo="23:59:59" exactDate="0"&gt;&lt;days monday="Y" tuesday="Y" wednesday="Y" thursday="Y" friday="Y" saturday="Y" sunday="Y"/&gt;&lt;/rule&gt;&lt;/rules&gt;&lt;gates&gt;&lt;/gates&gt;&lt;/category&gt;</xsl:otherwise>
				</xsl:choose>
			</textarea>
			<p><input type="submit" value="Salva"/></p>
		</form>
		<xsl:call-template name="gates"/>
		<p><a href="ztl?action=getCategoryList">Categorie</a></p>
	</xsl:template>

	<!-- the cameras, as gate elements to copy into the data -->
	<xsl:template name="gates">
		<h3>Varchi disponibili</h3>
		<ul>
			<xsl:for-each select="/response/machines/machine/camera">
				<li><xsl:value-of select="../@description"/> / <xsl:value-of select="@description"/>:
					<code>&lt;gate machineId="<xsl:value-of select="../@id"/>" machineDescription="" cameraNumber="<xsl:value-of select="@number"/>" cameraDescription=""/&gt;</code></li>
			</xsl:for-each>
		</ul>
	</xsl:template>
</xsl:stylesheet>
