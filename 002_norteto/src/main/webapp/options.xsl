<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:import href="common.xsl"/>
	<xsl:variable name="title">Opzioni</xsl:variable>
	<xsl:template match="response" mode="content">
		<xsl:variable name="opts" select="properties[finePath]"/>
		<table border="1">
			<tr><th>Cartella delle multe (finePath)</th><td><xsl:value-of select="$opts/finePath"/></td></tr>
			<tr><th>Tempo tra entrata e uscita, minuti (timeIO)</th><td><xsl:value-of select="$opts/timeIO"/></td></tr>
			<tr><th>Privacy (privacyFlag)</th><td><xsl:value-of select="$opts/privacyFlag"/></td></tr>
			<xsl:for-each select="properties[versione or tipotarghe]">
				<tr><th>Versione</th><td><xsl:value-of select="versione"/></td></tr>
				<tr><th>Tipo targhe</th><td><xsl:value-of select="tipotarghe"/></td></tr>
			</xsl:for-each>
		</table>
		<form action="ztl" method="post">
			<input type="hidden" name="action" value="updateOptions"/>
			<textarea name="data" rows="4" cols="120"><xsl:apply-templates select="$opts" mode="text"/></textarea>
			<p><input type="submit" value="Aggiorna"/></p>
		</form>
	</xsl:template>
</xsl:stylesheet>
