<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:import href="validation.xsl"/>
	<xsl:variable name="title">Evento</xsl:variable>
	<xsl:template match="response" mode="content">
		<xsl:for-each select="event">
			<table border="1">
				<tr><th>Data</th><td><xsl:value-of select="@dateString"/></td></tr>
				<tr><th>Varco</th><td><xsl:value-of select="@machineDescription"/> / <xsl:value-of select="@cameraDescription"/></td></tr>
				<tr><th>Targa</th><td><xsl:value-of select="@number"/></td></tr>
				<tr><th>Autorizzato</th><td><xsl:value-of select="@authorizationFlag"/></td></tr>
				<tr><th>Da multare</th><td><xsl:value-of select="@doFine"/></td></tr>
				<tr><th>Multato</th><td><xsl:value-of select="@finedFlag"/></td></tr>
			</table>
			<p><xsl:call-template name="photos"/></p>
			<xsl:call-template name="event-forms"/>
		</xsl:for-each>
		<p><a href="ztl?action=getValidationEvents">Validazione</a></p>
	</xsl:template>
</xsl:stylesheet>
