<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:import href="common.xsl"/>
	<xsl:variable name="title">Licenza</xsl:variable>
	<xsl:template match="response" mode="content">
		<table border="1">
			<tr><th>Numero di serie</th><td><xsl:value-of select="serial"/></td></tr>
			<tr><th>ID chiave hardware</th><td><xsl:value-of select="hardwareId"/></td></tr>
			<tr><th>Licenza valida</th><td><xsl:value-of select="validLicense"/></td></tr>
			<tr><th>Telecamere ammesse</th><td><xsl:value-of select="licenseLimit"/></td></tr>
		</table>
		<xsl:if test="invalidSerial = 'true'"><p class="error"><b>Numero di serie non valido.</b></p></xsl:if>
		<xsl:if test="unreachableServer = 'true'"><p class="error"><b>Server di attivazione non raggiungibile.</b></p></xsl:if>
		<h2>Attivazione in linea</h2>
		<form action="license" method="get">
			<input type="hidden" name="action" value="activeSerial"/>
			<p>Numero di serie <input type="text" name="serial" value="{serial}"/> <input type="submit" value="Attiva"/></p>
		</form>
		<h2>File di richiesta di attivazione</h2>
		<form action="license" method="get">
			<input type="hidden" name="action" value="getActivationRequestFile"/>
			<p>Numero di serie <input type="text" name="serial" value="{serial}"/> <input type="submit" value="Scarica"/></p>
		</form>
		<h2>Caricamento della licenza</h2>
		<form action="license?action=loadLicense" method="post" enctype="multipart/form-data">
			<p>Numero di serie <input type="text" name="serial" value="{serial}"/></p>
			<p>File della firma <input type="file" name="signature"/></p>
			<p><input type="submit" value="Carica"/></p>
		</form>
	</xsl:template>
</xsl:stylesheet>
