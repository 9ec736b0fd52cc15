/* MD5 (RFC 1321) of a UTF-8 string as 32 hex digits: the password forms send md5 hashes, as the
   server stores them. */
function md5(str) {
	var s = unescape(encodeURIComponent(str)), n = s.length, i, j;
	var words = [], len = ((n + 8) >> 6) + 1;
	for (i = 0; i < len * 16; i++) words[i] = 0;
	for (i = 0; i < n; i++) words[i >> 2] |= s.charCodeAt(i) << ((i % 4) * 8);
	words[n >> 2] |= 0x80 << ((n % 4) * 8);
	words[len * 16 - 2] = n * 8;
	var K = [], S = [7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21];
	for (i = 0; i < 64; i++) K[i] = Math.floor(Math.abs(Math.sin(i + 1)) * 4294967296) | 0;
	var a0 = 0x67452301, b0 = 0xefcdab89 | 0, c0 = 0x98badcfe | 0, d0 = 0x10325476;
	for (j = 0; j < words.length; j += 16) {
		var a = a0, b = b0, c = c0, d = d0, f, g, t;
		for (i = 0; i < 64; i++) {
			if (i < 16) { f = (b & c) | (~b & d); g = i; }
			else if (i < 32) { f = (d & b) | (~d & c); g = (5 * i + 1) % 16; }
			else if (i < 48) { f = b ^ c ^ d; g = (3 * i + 5) % 16; }
			else { f = c ^ (b | ~d); g = (7 * i) % 16; }
			t = d; d = c; c = b;
			var x = (a + f + K[i] + words[j + g]) | 0, r = S[(i >> 4) * 4 + (i % 4)];
			b = (b + ((x << r) | (x >>> (32 - r)))) | 0;
			a = t;
		}
		a0 = (a0 + a) | 0; b0 = (b0 + b) | 0; c0 = (c0 + c) | 0; d0 = (d0 + d) | 0;
	}
	var out = '', v = [a0, b0, c0, d0];
	for (i = 0; i < 4; i++) for (j = 0; j < 4; j++) out += ('0' + ((v[i] >>> (j * 8)) & 255).toString(16)).slice(-2);
	return out;
}
/* Replaces the value of each named field of the form with its md5 before it is sent. */
function hashFields(form, names) {
	for (var i = 0; i < names.length; i++) form.elements[names[i]].value = md5(form.elements[names[i]].value);
	return true;
}
