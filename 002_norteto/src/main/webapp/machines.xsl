<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:import href="common.xsl"/>
	<xsl:variable name="title">Dispositivi</xsl:variable>
	<xsl:template match="response" mode="content">
		<xsl:for-each select="properties[eventCount]">
			<p>Eventi: <xsl:value-of select="eventCount"/>; scaricati: <xsl:value-of select="downloadedCount"/></p>
		</xsl:for-each>
		<p><a href="ztl?action=getEmptyMachine">Nuovo dispositivo</a></p>
		<xsl:for-each select="machines/machine">
			<h2><a href="ztl?action=getMachine&amp;id={@id}"><xsl:value-of select="@description"/></a> (<xsl:value-of select="@id"/>, <xsl:value-of select="@hostname"/>:<xsl:value-of select="@port"/>)</h2>
			<form action="ztl" method="post" onsubmit="return confirm('Eliminare il dispositivo?')">
				<input type="hidden" name="action" value="removeMachine"/>
				<input type="hidden" name="id" value="{@id}"/>
				<input type="submit" value="Elimina"/>
			</form>
			<table border="1">
				<tr><th>N.</th><th>Codice</th><th>Descrizione</th><th>Posizione</th><th>Acquisizione</th><th>Ultima acquisizione</th><th>Acquisisci dal</th></tr>
				<xsl:for-each select="camera">
					<tr>
						<td><xsl:value-of select="@number"/></td>
						<td><xsl:value-of select="@code"/></td>
						<td><xsl:value-of select="@description"/></td>
						<td><xsl:value-of select="@typePos"/></td>
						<td>
							<form action="ztl" method="post">
								<input type="hidden" name="action" value="updateGrabberFlag"/>
								<input type="hidden" name="machineId" value="{../@id}"/>
								<input type="hidden" name="cameraNumber" value="{@number}"/>
								<xsl:choose>
									<xsl:when test="@autoGrabFlag = 'Y'">Attiva <input type="hidden" name="flag" value="N"/><input type="submit" value="Disattiva"/></xsl:when>
									<xsl:otherwise>Spenta <input type="hidden" name="flag" value="Y"/><input type="submit" value="Attiva"/></xsl:otherwise>
								</xsl:choose>
							</form>
						</td>
						<td><xsl:value-of select="@lastGrabString"/></td>
						<td>
							<form action="ztl" method="post">
								<input type="hidden" name="action" value="setGrabberDate"/>
								<input type="hidden" name="machineId" value="{../@id}"/>
								<input type="hidden" name="cameraNumber" value="{@number}"/>
								<input type="text" name="grabFromDate" value="{@lastGrabString}" title="gg/mm/aaaa hh:mm:ss"/>
								<input type="submit" value="Imposta"/>
							</form>
						</td>
					</tr>
				</xsl:for-each>
			</table>
		</xsl:for-each>
	</xsl:template>
</xsl:stylesheet>
