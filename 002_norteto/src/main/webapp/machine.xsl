<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:import href="common.xsl"/>
	<xsl:variable name="title">Dispositivo</xsl:variable>
	<xsl:template match="response" mode="content">
		<xsl:for-each select="machine">
			<xsl:choose>
				<xsl:when test="@id = '-1'">
					<!-- a new machine: it is asked for its serial and cameras -->
					<form action="ztl" method="post">
						<input type="hidden" name="action" value="addMachine"/>
						<p>Descrizione <input type="text" name="description"/></p>
						<p>Indirizzo <input type="text" name="hostname"/></p>
						<p>Porta <input type="text" name="port" value="80"/></p>
						<p>Utente <input type="text" name="username"/></p>
						<p>Password <input type="password" name="password"/></p>
						<p><input type="submit" value="Aggiungi"/></p>
					</form>
				</xsl:when>
				<xsl:otherwise>
					<table border="1">
						<tr><th>Numero di serie</th><td><xsl:value-of select="@id"/></td></tr>
						<tr><th>Descrizione</th><td><xsl:value-of select="@description"/></td></tr>
						<tr><th>Indirizzo</th><td><xsl:value-of select="@hostname"/>:<xsl:value-of select="@port"/></td></tr>
					</table>
					<table border="1">
						<tr><th>N.</th><th>Codice</th><th>Descrizione</th><th>Posizione</th></tr>
						<xsl:for-each select="camera">
							<tr><td><xsl:value-of select="@number"/></td><td><xsl:value-of select="@code"/></td><td><xsl:value-of select="@description"/></td><td><xsl:value-of select="@typePos"/></td></tr>
						</xsl:for-each>
					</table>
					<h2>Modifica (type_pos: E entrata, U uscita; con la password vuota resta quella memorizzata)</h2>
					<form action="ztl" method="post">
						<input type="hidden" name="action" value="updateMachine"/>
						<textarea name="data" rows="8" cols="120">
							<xsl:text>&lt;machine id="</xsl:text><xsl:value-of select="@id"/>" description="<xsl:value-of select="@description"/>" hostname="<xsl:value-of select="@hostname"/>" port="<xsl:value-of select="@port"/>" username="<xsl:value-of select="@username"/>" password="<xsl:value-of select="@password"/><xsl:text>"&gt;&#10;</xsl:text>
							<xsl:for-each select="camera">&lt;camera number="<xsl:value-of select="@number"/>" code="<xsl:value-of select="@code"/>" description="<xsl:value-of select="@description"/>" type_pos="<xsl:value-of select="@typePos"/><xsl:text>"/&gt;&#10;</xsl:text></xsl:for-each>
							<xsl:text>&lt;/machine&gt;</xsl:text>
						</textarea>
						<p><input type="submit" value="Aggiorna"/></p>
					</form>
				</xsl:otherwise>
			</xsl:choose>
		</xsl:for-each>
		<p><a href="ztl?action=getMachineList">Dispositivi</a></p>
	</xsl:template>
</xsl:stylesheet>
