<?xml version="1.0" encoding="UTF-8"?>
<!-- The page shared by every screen: title, the logged user with the top menu, the messages, then
     the screen's own content (mode "content" of the importing stylesheet). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8" doctype-system="about:legacy-compat"/>
	<xsl:variable name="title">ZTL Manager</xsl:variable>
	<xsl:variable name="me" select="/response/user[1]"/>

	<xsl:template match="/">
		<html>
			<head>
				<meta charset="UTF-8"/>
				<title><xsl:value-of select="$title"/></title>
				<script src="md5.js"></script>
			</head>
			<body>
				<xsl:call-template name="menu"/>
				<h1><xsl:value-of select="$title"/></h1>
				<xsl:apply-templates select="/response/message"/>
				<xsl:apply-templates select="/response" mode="content"/>
			</body>
		</html>
	</xsl:template>

	<xsl:template match="response" mode="content"/>

	<xsl:template name="menu">
		<xsl:if test="$me">
			<p>
				Utente <b><xsl:value-of select="$me/@username"/></b> (<xsl:value-of select="$me/@group"/>) |
				<a href="ztl?action=getProfile&amp;username={$me/@username}">Profilo</a> |
				<a href="login?.action=logout">Esci</a>
			</p>
			<xsl:for-each select="document('config?.action=getTopMenu')/menulist/menu">
				<p><b><xsl:value-of select="@label"/>:</b>
					<xsl:for-each select="menuitem"><xsl:text> </xsl:text><a href="{@url}"><xsl:value-of select="@label"/></a> </xsl:for-each>
				</p>
			</xsl:for-each>
			<hr/>
		</xsl:if>
	</xsl:template>

	<xsl:template match="message">
		<p class="{@type}">
			<xsl:if test="@type = 'error'"><b>Errore: </b></xsl:if>
			<xsl:value-of select="@description"/>
		</p>
	</xsl:template>

	<!-- "Y"/"N" as Si/No -->
	<xsl:template name="yn">
		<xsl:param name="v"/>
		<xsl:choose><xsl:when test="$v = 'Y' or $v = 'true'">Si</xsl:when><xsl:otherwise>No</xsl:otherwise></xsl:choose>
	</xsl:template>

	<!-- an element written out as XML text, for the "data" textareas -->
	<xsl:template match="*" mode="text">
		<xsl:text>&lt;</xsl:text><xsl:value-of select="name()"/>
		<xsl:for-each select="@*"><xsl:text> </xsl:text><xsl:value-of select="name()"/>="<xsl:value-of select="."/>"</xsl:for-each>
		<xsl:choose>
			<xsl:when test="node()">&gt;<xsl:apply-templates select="node()" mode="text"/>&lt;/<xsl:value-of select="name()"/>&gt;</xsl:when>
			<xsl:otherwise>/&gt;</xsl:otherwise>
		</xsl:choose>
	</xsl:template>
	<xsl:template match="text()" mode="text"><xsl:value-of select="."/></xsl:template>

	<!-- links to the pages of a paged list: base is the URL without page -->
	<xsl:template name="pages">
		<xsl:param name="base"/>
		<xsl:param name="page"/>
		<xsl:param name="pages"/>
		<p>Pagina <xsl:value-of select="$page"/> di <xsl:value-of select="$pages"/>
			<xsl:if test="$page &gt; 1"> | <a href="{$base}&amp;page={$page - 1}">precedente</a></xsl:if>
			<xsl:if test="$page &lt; $pages"> | <a href="{$base}&amp;page={$page + 1}">successiva</a></xsl:if>
		</p>
	</xsl:template>
</xsl:stylesheet>
