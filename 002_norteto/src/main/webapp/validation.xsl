<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:import href="common.xsl"/>
	<xsl:variable name="title">Validazione</xsl:variable>
	<xsl:template match="response" mode="content">
		<form action="ztl" method="post">
			<input type="hidden" name="action" value="authorizationEvents"/>
			<select name="validated"><option value="false">tutti gli eventi</option><option value="true">solo i validati</option></select>
			<input type="submit" value="Autorizza gli eventi"/>
		</form>
		<xsl:for-each select="events">
			<xsl:call-template name="pages">
				<xsl:with-param name="base">ztl?action=selectValidationPage</xsl:with-param>
				<xsl:with-param name="page" select="@page"/>
				<xsl:with-param name="pages" select="@pages"/>
			</xsl:call-template>
			<table border="1">
				<tr><th></th><th>Data</th><th>Varco</th><th>Targa</th><th>Autorizzato</th><th>Validato</th><th>Multato</th><th>Foto</th><th>Validazione</th></tr>
				<xsl:for-each select="event">
					<tr>
						<td><xsl:value-of select="@position"/><xsl:if test="@currentFlag = 'Y'"> &#9654;</xsl:if></td>
						<td><a href="ztl?action=getEvent&amp;id={@id}"><xsl:value-of select="@dateString"/></a></td>
						<td><xsl:value-of select="@machineDescription"/> / <xsl:value-of select="@cameraDescription"/></td>
						<td><a href="ztl?action=selectValidationEvents&amp;id={@id}"><xsl:value-of select="@number"/></a></td>
						<td><xsl:call-template name="yn"><xsl:with-param name="v" select="@authorizationFlag"/></xsl:call-template></td>
						<td><xsl:choose><xsl:when test="@validationTstamp &gt;= 0">Si</xsl:when><xsl:otherwise>No</xsl:otherwise></xsl:choose></td>
						<td><xsl:call-template name="yn"><xsl:with-param name="v" select="@finedFlag"/></xsl:call-template></td>
						<td><xsl:call-template name="photos"/></td>
						<td><xsl:call-template name="event-forms"/></td>
					</tr>
				</xsl:for-each>
			</table>
		</xsl:for-each>
	</xsl:template>

	<xsl:template name="photos">
		<a href="{@imgPrefix}_full.jpg"><img src="{@imgPrefix}_full.jpg" width="160" alt="targa"/></a>
		<a href="{@imgPrefix}_env.jpg"><img src="{@imgPrefix}_env.jpg" width="160" alt="contesto"/></a>
	</xsl:template>

	<!-- validate, invalidate, do-fine flag and remove for the current event -->
	<xsl:template name="event-forms">
		<form action="ztl" method="post">
			<input type="hidden" name="action" value="validateEvent"/>
			<input type="hidden" name="id" value="{@id}"/>
			<input type="hidden" name="oldNumber" value="{@number}"/>
			Targa <input type="text" name="number" value="{@number}" size="10"/>
			Tipo <select name="veichleId"><xsl:variable name="v" select="plateDetail/@veichleId"/>
				<xsl:for-each select="/response/veichles/veichle"><option value="{@id}"><xsl:if test="@id = $v"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if><xsl:value-of select="@description"/></option></xsl:for-each>
			</select>
			Modello <input type="text" name="model" value="{plateDetail/@model}" size="10"/>
			Colore <input type="text" name="color" value="{plateDetail/@color}" size="8"/>
			<input type="submit" value="Valida"/>
		</form>
		<form action="ztl" method="post" style="display:inline">
			<input type="hidden" name="action" value="invalidateEvent"/><input type="hidden" name="id" value="{@id}"/>
			<input type="submit" value="Annulla validazione"/>
		</form>
		<form action="ztl" method="post" style="display:inline">
			<input type="hidden" name="action" value="updateDoFineFlagEvent"/><input type="hidden" name="id" value="{@id}"/>
			<xsl:choose>
				<xsl:when test="@doFine = 'true'"><input type="hidden" name="doFineFlag" value="false"/><input type="submit" value="Non multare"/></xsl:when>
				<xsl:otherwise><input type="hidden" name="doFineFlag" value="true"/><input type="submit" value="Da multare"/></xsl:otherwise>
			</xsl:choose>
		</form>
		<form action="ztl" method="post" style="display:inline" onsubmit="return confirm('Eliminare l\'evento?')">
			<input type="hidden" name="action" value="removeEvent"/><input type="hidden" name="id" value="{@id}"/>
			<input type="submit" value="Elimina"/>
		</form>
	</xsl:template>
</xsl:stylesheet>
