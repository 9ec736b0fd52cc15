<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:import href="validation.xsl"/>
	<xsl:variable name="title">Ricerca transiti</xsl:variable>
	<xsl:template match="response" mode="content">
		<xsl:variable name="data">
			<xsl:choose>
				<xsl:when test="parameters"><xsl:apply-templates select="parameters" mode="text"/></xsl:when>
				<xsl:otherwise>&lt;parameters&gt;&lt;tstampFrom&gt;0&lt;/tstampFrom&gt;&lt;tstampTo&gt;0&lt;/tstampTo&gt;&lt;machineId&gt;-1&lt;/machineId&gt;&lt;cameraNumber&gt;-1&lt;/cameraNumber&gt;&lt;plateNumber&gt;&lt;/plateNumber&gt;&lt;authorized&gt;&lt;/authorized&gt;&lt;validatedFlag&gt;&lt;/validatedFlag&gt;&lt;finedFlag&gt;&lt;/finedFlag&gt;&lt;veichleId&gt;&lt;/veichleId&gt;&lt;model&gt;&lt;/model&gt;&lt;color&gt;&lt;/color&gt;&lt;/parameters&gt;</xsl:otherwise>
			</xsl:choose>
		</xsl:variable>
		<p>Filtro: tempi in millisecondi (0 = nessun limite), flag Y/N, machineId e cameraNumber dei dispositivi, -1 = tutti
			(<xsl:for-each select="machines/machine/camera"><xsl:value-of select="../@id"/>/<xsl:value-of select="@number"/> = <xsl:value-of select="@description"/>; </xsl:for-each>).</p>
		<form action="ztl" method="post">
			<input type="hidden" name="action" value="searcherExport"/>
			<textarea name="data" rows="4" cols="120"><xsl:value-of select="$data"/></textarea>
			<p><input type="submit" value="Cerca"/></p>
		</form>
		<form action="export" method="post">
			<input type="hidden" name="action" value="searcherExport"/>
			<input type="hidden" name="all" value="true"/>
			<input type="hidden" name="data" value="{$data}"/>
			<input type="submit" value="Esporta CSV"/>
		</form>
		<xsl:for-each select="events">
			<p>Pagina <xsl:value-of select="@page"/> di <xsl:value-of select="@pages"/>
				<xsl:if test="@page &lt; @pages">
					<form action="ztl" method="post" style="display:inline">
						<input type="hidden" name="action" value="searcherExport"/><input type="hidden" name="data" value="{$data}"/>
						<input type="hidden" name="page" value="{@page + 1}"/><input type="submit" value="successiva"/>
					</form>
				</xsl:if>
			</p>
			<table border="1">
				<tr><th>Data</th><th>Varco</th><th>Targa</th><th>Autorizzato</th><th>Multato</th><th>Foto</th></tr>
				<xsl:for-each select="event">
					<tr>
						<td><a href="ztl?action=getEvent&amp;id={@id}"><xsl:value-of select="@dateString"/></a></td>
						<td><xsl:value-of select="@machineDescription"/> / <xsl:value-of select="@cameraDescription"/></td>
						<td><xsl:value-of select="@number"/></td>
						<td><xsl:value-of select="@authorizationFlag"/></td>
						<td><xsl:value-of select="@finedFlag"/></td>
						<td><xsl:call-template name="photos"/></td>
					</tr>
				</xsl:for-each>
			</table>
		</xsl:for-each>
		<h2>Cancellazione per date</h2>
		<form action="ztl" method="post" onsubmit="return confirm('Cancellare gli eventi?')">
			<input type="hidden" name="action" value="deleteEvents"/>
			<p>Dal <input type="text" name="dateStringFrom" title="gg/mm/aaaa hh:mm:ss"/> al <input type="text" name="dateStringTo" title="gg/mm/aaaa hh:mm:ss"/>
				<input type="submit" value="Cancella"/></p>
		</form>
	</xsl:template>
</xsl:stylesheet>
