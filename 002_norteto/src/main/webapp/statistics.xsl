<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:import href="common.xsl"/>
	<xsl:variable name="title">Statistiche</xsl:variable>
	<xsl:template match="response" mode="content">
		<p>Filtro: tempi in millisecondi (0 = nessun limite); camera = machineId#numero
			(<xsl:for-each select="machines/machine/camera"><xsl:value-of select="../@id"/>#<xsl:value-of select="@number"/> = <xsl:value-of select="@description"/>; </xsl:for-each>).</p>
		<form action="ztl" method="post">
			<input type="hidden" name="action" value="getStatistics"/>
			<textarea name="data" rows="3" cols="120">
				<xsl:choose>
					<xsl:when test="parameters"><xsl:apply-templates select="parameters" mode="text"/></xsl:when>
					<xsl:otherwise>&lt;parameters&gt;&lt;tstampFrom&gt;0&lt;/tstampFrom&gt;&lt;tstampTo&gt;0&lt;/tstampTo&gt;&lt;camera&gt;&lt;/camera&gt;&lt;/parameters&gt;</xsl:otherwise>
				</xsl:choose>
			</textarea>
			<p><input type="submit" value="Calcola"/></p>
		</form>
		<xsl:for-each select="graph_set">
			<xsl:variable name="types" select="types/type"/>
			<h2><xsl:value-of select="@title"/></h2>
			<table border="1">
				<tr><th></th><xsl:for-each select="$types"><th><xsl:value-of select="@label"/></th></xsl:for-each></tr>
				<tr><th>Totale</th><xsl:for-each select="$types"><td><xsl:value-of select="@count"/></td></xsl:for-each></tr>
				<xsl:for-each select="per_day/x | per_month/x">
					<tr><th><xsl:value-of select="@value"/></th><xsl:for-each select="y"><td><xsl:value-of select="@value"/></td></xsl:for-each></tr>
				</xsl:for-each>
			</table>
		</xsl:for-each>
	</xsl:template>
</xsl:stylesheet>
