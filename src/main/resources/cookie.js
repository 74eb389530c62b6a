// The page's cookie functions, which Settings evaluates in the page's window.
function SetCookie(name, value)
{
	var expires = new Date();
	expires.setFullYear(expires.getFullYear() + 1);
	document.cookie = name + "=" + escape(value) + "; expires=" + expires.toGMTString();
}

// The cookie's value, or "" when there is no such cookie.
function GetCookie(name)
{
	var cookies = document.cookie.split("; ");
	for (var i = 0; i < cookies.length; i++)
		if (cookies[i].indexOf(name + "=") == 0)
			return unescape(cookies[i].substring(name.length + 1));
	return "";
}
