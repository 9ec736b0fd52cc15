<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:import href="common.xsl"/>
	<xsl:variable name="title">Registro attivita'</xsl:variable>
	<xsl:template match="response" mode="content">
		<form action="ztl" method="get">
			<input type="hidden" name="action" value="reportGetActivities"/>
			<p>Filtro (tstampFrom, tstampTo in millisecondi, 0 = nessun limite)<br/>
				<textarea name="data" rows="3" cols="100">
					<xsl:choose>
						<xsl:when test="parameters"><xsl:apply-templates select="parameters" mode="text"/></xsl:when>
						<xsl:otherwise>&lt;parameters&gt;&lt;tstampFrom&gt;0&lt;/tstampFrom&gt;&lt;tstampTo&gt;0&lt;/tstampTo&gt;&lt;username&gt;&lt;/username&gt;&lt;activity&gt;&lt;/activity&gt;&lt;/parameters&gt;</xsl:otherwise>
					</xsl:choose>
				</textarea></p>
			<p><input type="submit" value="Cerca"/></p>
		</form>
		<xsl:for-each select="activities">
			<xsl:call-template name="pages">
				<xsl:with-param name="base">ztl?action=reportGetActivities</xsl:with-param>
				<xsl:with-param name="page" select="@page"/>
				<xsl:with-param name="pages" select="@pages"/>
			</xsl:call-template>
			<table border="1">
				<tr><th>Data</th><th>Utente</th><th>Attivita'</th></tr>
				<xsl:for-each select="activity">
					<tr><td><xsl:value-of select="@dateString"/></td><td><xsl:value-of select="@username"/></td><td><xsl:value-of select="@description"/></td></tr>
				</xsl:for-each>
			</table>
		</xsl:for-each>
		<p><a href="export?action=reportGetActivities">Esporta CSV</a></p>
		<form action="ztl" method="post" onsubmit="return confirm('Svuotare il registro?')">
			<input type="hidden" name="action" value="removeUserActivities"/>
			<input type="submit" value="Svuota il registro"/>
		</form>
	</xsl:template>
</xsl:stylesheet>
